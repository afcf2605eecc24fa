/*
 * An OkHttp callback that streams an APK into the providers folder, naming the file by the MD5 of
 * its URL. It reports each stage to an ApkInstaller as numbered messages. Code 1 is sent first, 2
 * carries the percent after each read, 3 carries the folder and file name after a finished write,
 * and 4 carries them when a matching file already exists. Failures go through notifyFailure
 * instead.
 */
package b.d.a.provider;

import android.os.Looper;

import app.handlers.ApkInstaller;
import app.handlers.DownloadHandler;
import app.util.AppViewUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ApkDownloadCallback implements Callback {
	public final ProviderDirectory.ProviderCallback callback;
	public final String downloadUrl;
	
	public ApkDownloadCallback(ProviderDirectory directory, ProviderDirectory.ProviderCallback callback, String downloadUrl) {
		this.callback = callback;
		this.downloadUrl = downloadUrl;
	}
	
	@Override
	public void onFailure(Call call, IOException e) {
		// The callback must be an ApkInstaller, or this cast throws on OkHttp's thread.
		ApkInstaller installer = (ApkInstaller) callback;
		// the handler is created lazily on the main looper
		if (installer.handler == null) {
			installer.handler = new DownloadHandler(installer, Looper.getMainLooper());
		}
		// code 0 shows the "无法下载" toast of DownloadHandler
		installer.notifyFailure(0, e.toString());
	}

	@Override
	public void onResponse(Call call, Response response) {
		byte[] buffer = new byte[2048];
		ApkInstaller installer = (ApkInstaller) callback;
		// the handler is created lazily on the main looper
		if (installer.handler == null) {
			installer.handler = new DownloadHandler(installer, Looper.getMainLooper());
		}
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		// Sent before the body is read, so the installer always receives 1 before any other
		// message from this response.
		installer.sendMessage(1, null);
		try {
			inputStream = response.body().byteStream();
			// This is -1 when the server sends no length, so an existing file never matches it and
			// the file is downloaded again.
			long totalLength = response.body().contentLength();
			String fileName = AppViewUtils.md5Hex(downloadUrl) + ".apk";
			String providerPath = ProviderDirectory.providersDir;
			File apkFile = new File(providerPath, fileName);
			// only a file of the full download length counts as already downloaded
			if (apkFile.exists() && apkFile.length() == totalLength) {
				installer.sendMessage(4, new String[]{providerPath, fileName});
			} else {
				File parentDir = apkFile.getParentFile();
				boolean canWrite = parentDir.exists() || parentDir.mkdirs();
				if (canWrite) {
					long downloadedLength = 0;
					int bytesRead;
					// Opening the stream truncates any existing partial file, so every download
					// starts from byte zero.
					outputStream = new FileOutputStream(apkFile);
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						downloadedLength += bytesRead;
						outputStream.write(buffer, 0, bytesRead);
						// For example, 512000 of 2048000 bytes gives 25. One progress message is
						// sent for each read of up to 2048 bytes.
						int progress = (int) ((downloadedLength * 1.0f / totalLength) * 100);
						installer.sendMessage(2, progress);
					}
					outputStream.flush();
					installer.sendMessage(3, new String[]{ProviderDirectory.providersDir, fileName});
				} else {
					installer.notifyFailure(0, "dir create error.");
				}
			}
		} catch (Exception ex) {
			// Any failure during reading or writing, including a null body, is reported with code
			// 9. The finally block still closes both streams.
			installer.notifyFailure(9, ex.toString());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) { e.printStackTrace(); }
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) { e.printStackTrace(); }
			}
		}
	}
}
