/*
 * Receives download messages on the given looper and shows them on the login screen, reached
 * through the installer's version check task. The what codes are 1 prepare, 2 progress, 3
 * finished, 4 file exists and 5 failed. Codes 3 and 4 both pass the two strings in obj on to
 * ApkInstaller.install.
 */
package app.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

public class DownloadHandler extends Handler{
	public final ApkInstaller updater;
	
	public DownloadHandler(ApkInstaller installer,Looper looper) {
		super(looper);
		updater = installer;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int what = msg.what;
		switch (what) {
			case 1:
				Log.i("jwjp", "in download handler prepare");
				updater.checkVersionTask.loginActivity.updateStatus(111);
				break;
			case 2:
				// obj must be an Integer percentage here; for example 42 shows "42%" on the update
				// button.
				int percent = (Integer) msg.obj;
				updater.checkVersionTask.loginActivity
				.updateButton.setText(percent + "%");
				break;
			case 3:
				Log.i("jwjp", "in download handler success");
				updater.checkVersionTask.loginActivity
				.updateStatus(112);
				Toast.makeText(
					updater.checkVersionTask.loginActivity,
					"下载完成，请操作更新～",
					Toast.LENGTH_SHORT
				).show();
				// obj holds two strings, passed in order as install's second and third arguments.
				String [] msgArray = ((String[]) msg.obj);
				ApkInstaller.install(updater, msgArray[0], msgArray[1]);
				break;
			case 4:
				Log.i("jwjp", "in download handler exist");
				updater.checkVersionTask.loginActivity
				.updateStatus(112);
				msgArray = ((String[]) msg.obj);
				ApkInstaller.install(updater, msgArray[0], msgArray[1]);
				break;
			case 5:
				Log.i("jwjp", "in download handler failed");
				int errorCode = (Integer) msg.obj;
				updater.checkVersionTask.loginActivity
				.updateStatus(113);
				String toastMsg = "";
				// A nonzero code means the download was interrupted; zero gets the network or
				// storage permission hint instead.
				if (errorCode != 0) {
					toastMsg = "更新中断啦，请重试喔～";
				} else {
					toastMsg = "无法下载，请检查网络或读写权限～";
				}
				Toast.makeText(
					updater.checkVersionTask.loginActivity,
					toastMsg,
					Toast.LENGTH_SHORT
				).show();
			break;
			default:
				Log.i("jwjp", "in download handler default");
		}
	}
}
