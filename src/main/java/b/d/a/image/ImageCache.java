/*
 * Keeps decoded bitmaps on disk as PNG files through one lazily created shared instance. Each file
 * is named by the lowercase hex MD5 of its URL. get decodes a file back, and put compresses a
 * bitmap into one. Both catch every exception, print it, and then return null or do nothing.
 */
package b.d.a.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import app.util.AppViewUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Disk cache of loaded images: one PNG file per URL, named by the URL's md5, in the "images"
 * folder on external storage (beside the "providers" folder).
 */
public class ImageCache {
    /**
     * Fixed when the class loads, from the external storage directory reported at that moment.
     */
    public static final String imagesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "images";

    public static ImageCache instance;

    public static ImageCache getInstance() {
        if (instance == null) {
            synchronized (ImageCache.class) {
                // Checked again under the class lock, so two callers that both saw null do not
                // each build an instance.
                if (instance == null) {
                    instance = new ImageCache();
                }
            }
        }
        return instance;
    }

    public File fileFor(String url) throws Exception {
        return new File(imagesDir, AppViewUtils.md5Hex(url) + ".png");
    }

    // 从磁盘中获得Bitmap, 没有则为null
    public Bitmap get(String url) {
        try {
            File file = fileFor(url);
            // A file that exists but cannot be decoded also gives null, since decodeFile returns
            // null for it.
            return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void put(String url, Bitmap bitmap) {
        try {
            File file = fileFor(url);
            // Creates the images folder on the first write; the result is ignored, and an existing
            // folder is fine.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
