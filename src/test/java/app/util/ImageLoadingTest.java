/*
 * Follows one poster URL through AppViewUtils.loadImage three times. The first load has empty
 * caches, so the image arrives later from the backend and fills both the memory cache and the
 * MD5-named PNG file. The second load is served from memory and gives the very same Bitmap. The
 * third runs with a new memory cache, so the disk file is decoded at once into a new Bitmap, which
 * goes back into memory.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cydatra.jwz.AppTestBase;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import b.d.a.image.BitmapMemoryCache;
import b.d.a.image.ImageCache;

/** Job 21: AppViewUtils.loadImage takes the memory cache, then the disk cache, then the network. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingTest extends AppTestBase {

    private static Bitmap bitmap(ImageView view) {
        // Null while the view has no drawable; otherwise the drawable is taken to be a
        // BitmapDrawable.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void job21MemoryThenDiskThenNetworkFillingBothCaches() throws Exception {
        String url = backend.url() + "/img/theme-t1-poster.png";
        ImageView network = new ImageView(app);
        AppViewUtils.loadImage(network, ""); // no URL: nothing to load
        assertNull(bitmap(network));
        AppViewUtils.loadImage(network, url);
        assertNull(bitmap(network)); // the network load is asynchronous
        waitFor(() -> bitmap(network) != null);
        Bitmap loaded = bitmap(network);
        assertEquals(120, loaded.getWidth());
        assertSame(loaded, BitmapMemoryCache.getInstance().get(url));
        // Computes the lowercase hex MD5 the disk cache names files by, padded to 32 digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))));
        assertTrue(new File(ImageCache.imagesDir, md5 + ".png").length() > 0);

        ImageView memory = new ImageView(app);
        AppViewUtils.loadImage(memory, url);
        assertSame(loaded, bitmap(memory));

        // Dropping the memory singleton makes the next load fall through to the disk file.
        BitmapMemoryCache.instance = null;
        ImageView disk = new ImageView(app);
        AppViewUtils.loadImage(disk, url);
        Bitmap decoded = bitmap(disk); // set at once, from the file
        assertNotSame(loaded, decoded);
        assertEquals(160, decoded.getHeight());
        assertSame(decoded, BitmapMemoryCache.getInstance().get(url));
    }
}
