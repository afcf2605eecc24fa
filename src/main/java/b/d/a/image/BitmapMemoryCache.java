/*
 * A two-tier in-memory bitmap cache shared through getInstance. It puts a size-bounded LRU in
 * front of a map of soft references that receives whatever the LRU drops. get looks in the LRU
 * first, then in the soft map, and moves a bitmap that is still reachable back into the LRU.
 */
package b.d.a.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapMemoryCache {
    public SoftBitmapCache cache;

    // 单例模式
    public static BitmapMemoryCache instance;

    public BitmapMemoryCache() {
        HashMap<String, SoftReference<Bitmap>> map=new HashMap<>();
        cache=new SoftBitmapCache(map);
    }

    /**
     * Creates the instance lazily and checks again under the class lock, so callers racing on
     * first use end up with one cache.
     */
    public static BitmapMemoryCache getInstance() {
        if(instance==null){
            synchronized (BitmapMemoryCache.class){
                if(instance==null){
                    instance=new BitmapMemoryCache();
                }
            }
        }
        return instance;
    }

    // 从内存中获得Bitmap
    public Bitmap get(String imageUrl) {
        Bitmap bitmap=cache.get(imageUrl);
        // 如果LruCache没找到，就去Map中找
        if (bitmap==null){
            SoftReference<Bitmap> reference=cache.softCache.get(imageUrl);
            if(reference!=null){
                // The garbage collector may already have cleared the soft reference, so a null
                // here is a miss even though the key is present.
                bitmap=reference.get();
                if (bitmap != null) {
                    cache.put(imageUrl, bitmap); // 放回LruCache中
                }
            }
        }
        return bitmap;
    }
}
