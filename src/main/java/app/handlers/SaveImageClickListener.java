/*
 * Saves the card poster currently shown on the collection screen to the album, using the URL kept
 * in the poster's tag. It creates the shared BitmapSaver on first use. When external storage is
 * mounted, it looks the bitmap up in the memory cache first, then in the image cache. A cached
 * bitmap is saved at once, with a success toast if saveToAlbum returns true. Otherwise a
 * background task gets the activity and the URL. Nothing happens when storage is not mounted.
 */
package app.handlers;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.cydatra.jwz.CollectionActivity;

import b.d.a.image.BitmapMemoryCache;
import b.d.a.image.BitmapSaver;
import b.d.a.image.ImageCache;

public final class SaveImageClickListener 
implements View.OnClickListener {
	public final CollectionActivity collectionActivity;
	
	public SaveImageClickListener(CollectionActivity activity) {
		collectionActivity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		CollectionActivity activity = collectionActivity;
		String posterUrl = (String) activity.cardPoster.getTag();
		if (BitmapSaver.instance == null) {
			synchronized (BitmapSaver.class) {
				if (BitmapSaver.instance == null) {
					BitmapSaver.instance = new BitmapSaver();
				}
			}
		}
		BitmapSaver saver = BitmapSaver.instance;
		if (Environment.getExternalStorageState().equals("mounted")) {
			Environment.getExternalStorageDirectory().getAbsolutePath();
			Bitmap bitmap = BitmapMemoryCache.getInstance().get(posterUrl);
			if (bitmap == null) {
				bitmap = ImageCache.getInstance().get(posterUrl);
			}
			if (bitmap != null) {
				if (saver.saveToAlbum(activity, posterUrl, bitmap)) {
					Toast.makeText(activity, "图片保存成功！", Toast.LENGTH_SHORT).show();
				}
			} else {
				// no cached bitmap: load and save it in the background
				saver.new SaveBitmapTask().execute(activity, posterUrl);
			}
		}
		return;
	}
}
