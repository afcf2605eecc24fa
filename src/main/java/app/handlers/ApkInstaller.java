/*
 * Hands a downloaded update APK to the system installer and reports download failures to the UI.
 * WebRequestClickListener creates one per download and passes it to ApkDownloadCallback as the
 * ProviderCallback. Failures go through notifyFailure to handler as message type 5. The static
 * install method builds a view intent for the file and starts it from the login activity of the
 * owning CheckVersionTask.
 */
package app.handlers;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.content.FileProvider;

import b.d.a.provider.ProviderDirectory.ProviderCallback;
import app.text.StringUtil;
import com.cydatra.jwz.LoginActivity.CheckVersionTask;

import java.io.File;

public class ApkInstaller implements ProviderCallback {

    // task that created this installer
    public final CheckVersionTask checkVersionTask;

    // message handler
    public Handler handler;

    // create
    public ApkInstaller(CheckVersionTask checkVersionTask) {
        this.checkVersionTask = checkVersionTask;
    }

    // forward status code to handler
    public void notifyFailure(int oStatus, String oFailName) {
        // Only the status reaches the handler, as message type 5 with the int boxed as obj.
        // handler must be assigned before this runs, because the constructor never sets it.
        sendMessage(5, oStatus);
    }

    // send message
    public final void sendMessage(int msgType, Object msgBody) {
        //make message
        Message msg = handler.obtainMessage(msgType, msgBody);
        // send message
        msg.sendToTarget();
    }

    // call system to install download apk file
    public static void install(ApkInstaller installer, String dirPath, String fileName) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(dirPath, fileName);
        Log.i("jwjp", StringUtil.builderWith("down install ").append
                (apkFile.toString()).toString());
        // On API 24 (N) and later a content URI from FileProvider is used, and its authority must
        // match a provider the app declares. The grant flags let the installer open that URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.i("jwjp", "down sdk >= 24 ");
            Uri apkUri = FileProvider.getUriForFile(installer.checkVersionTask.loginActivity, "com.cydatra.jwz.provider", apkFile);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags
                    (Intent.FLAG_GRANT_WRITE_URI_PERMISSION).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.i("jwjp", new StringBuilder().append("down apkUri ").append
                    (apkUri).toString());
        } else {
            // Older releases take a plain file URI instead, and NEW_TASK is added here as in the
            // other branch.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        installer.checkVersionTask.loginActivity.startActivity(install);
    }
}
