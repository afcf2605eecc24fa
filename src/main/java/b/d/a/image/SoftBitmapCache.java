/*
 * An LRU bitmap cache whose budget is measured in bytes, capped at one eighth of the VM's maximum
 * heap. Bitmaps that leave the LRU are kept in a soft-reference map, which the garbage collector
 * may clear.
 */
package b.d.a.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.Map;

public class SoftBitmapCache extends LruCache<String, Bitmap> {
    public Map<String, SoftReference<Bitmap>> softCache;

    public SoftBitmapCache(Map<String, SoftReference<Bitmap>> map) {
        // For example, a 256 MB maximum heap gives a 32 MB budget, because sizeOf counts bytes.
        super((int) (Runtime.getRuntime().maxMemory() / 8));
        this.softCache = map;
    }

    @Override
    public int sizeOf(String key, Bitmap value) {
        // A 100x100 ARGB_8888 bitmap has 400 row bytes, giving 400 * 100 = 40000.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        // This is also called on replacement and explicit removal, not only on eviction, so
        // replaced bitmaps go into the soft map as well.
        if (oldValue != null){
            SoftReference<Bitmap> reference = new SoftReference<>(oldValue);
            softCache.put(key, reference);
        }
    }
}
