/*
 * Fetches a bitmap from a URL off the main thread, shows it in an ImageView, and stores it in the
 * shared disk and memory caches under that URL. LoadImageTask must be executed with an ImageView
 * and a URL string. If the download or decode fails, the view is left unchanged.
 */
package b.d.a.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader{
    public ImageCache diskCache;
    public BitmapMemoryCache memoryCache;
    public static ImageLoader instance;
    
    public ImageLoader() {
        memoryCache=BitmapMemoryCache.getInstance();
        diskCache=ImageCache.getInstance();
    }

    public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
        public ImageView imageView;
        public String url;

        @Override
        public Bitmap doInBackground(Object[] objects) {
            // Arguments are positional: objects[0] must be the ImageView and objects[1] the URL
            // string, or the casts throw ClassCastException.
            imageView=(ImageView)objects[0];
            url=(String)objects[1];
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            try {
                URL httpUrl = new URL(url);
                connection =(HttpURLConnection) httpUrl.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestMethod("GET");
                // Only HTTP 200 is decoded. Any other status, like an IOException, leaves the
                // bitmap null.
                if (connection.getResponseCode() == 200) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize=1;
                    // Decodes at full size with four bytes per pixel, so a 1000x1000 image takes
                    // about 4 MB.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888; // 默认是Bitmap.Config.ARGB_8888
                    bitmap = BitmapFactory.decodeStream(connection.getInputStream(), null, options);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return bitmap;
        }

        @Override
        public void onProgressUpdate(Void[] values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread, which is why the view can be updated directly.
            if (bitmap != null) { // 如果图片获取到，则直接设置到控件中
                imageView.setImageBitmap(bitmap);
                // Keyed by the same URL, so a later BitmapMemoryCache.get(url) call can find it.
                diskCache.put(url, bitmap);
                memoryCache.cache.put(url, bitmap);
            }
        }
    }
}
