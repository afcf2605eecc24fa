/*
 * Downloads an image on a background task and writes it as a JPEG into the camera folder. It then
 * asks the media scanner to index the file and adds the bitmap to the shared disk and memory
 * caches. SaveBitmapTask must be executed with a Context and a URL string. The main-thread
 * onPostExecute does the saving and caching. Download and save errors only print a stack trace,
 * and the toast appears only when the save succeeds.
 */
package b.d.a.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import app.util.AppViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapSaver {
    /**
     * The camera folder under the external storage root, resolved once when the class loads.
     */
    public static final String cameraDir= Environment.getExternalStorageDirectory().getAbsolutePath()+ "/DCIM/Camera";
    
    // 图片缓存
    public BitmapMemoryCache memoryCache;
    public ImageCache diskCache;
    
    public static BitmapSaver instance;

    /**
     * Both caches are shared singletons, so bitmaps saved here land in the same caches that
     * ImageLoader fills.
     */
    public BitmapSaver() {
        memoryCache=BitmapMemoryCache.getInstance();
        diskCache= ImageCache.getInstance();
    }

    public class SaveBitmapTask extends AsyncTask<Object, Void, Bitmap> {
        public Context context;
        public String url;

        @Override
        public Bitmap doInBackground(Object[] objects) {
            // Arguments are positional: objects[0] must be a Context and objects[1] the URL
            // string, or the casts throw ClassCastException.
            context=(Context) objects[0];
            url=(String)objects[1];
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            try {
                URL httpUrl = new URL(url);
                connection =(HttpURLConnection) httpUrl.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestMethod("GET");
                // Only a 200 response is decoded. Any other status returns null, so nothing is
                // saved or cached.
                if (connection.getResponseCode() == 200) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize=1;
                    options.inPreferredConfig = Bitmap.Config.ARGB_4444; // 默认是Bitmap.Config.ARGB_8888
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
            // Runs on the main thread. A null bitmap means the download or decode failed.
            if (bitmap != null) {
                boolean saveOk=saveToAlbum(context, url, bitmap);
                if (saveOk){
                    Toast.makeText(context, "图片保存成功！", Toast.LENGTH_SHORT).show();
                }
                // The bitmap is cached even when saveToAlbum returned false.
                diskCache.put(url, bitmap);
                memoryCache.cache.put(url, bitmap);
            }
        }
    }

    public boolean saveToAlbum(Context context, String imageUrl, Bitmap bitmap){
        try {
        	// The file name is the MD5 hex of the URL plus ".jpg", so saving the same URL again
        	// overwrites the same file.
        	String fileName = AppViewUtils.md5Hex(imageUrl) + ".jpg";
            File file = new File(cameraDir, fileName);
            File dir = file.getParentFile();
            // The mkdirs result is not checked. A folder that cannot be created makes the
            // FileOutputStream throw, and the catch below turns that into false.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                // 100 is the highest JPEG quality. The try-with-resources closes the file before
                // the scanner broadcast is sent.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);// 这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了！，记得要传你更新的file哦
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
