/*
 * Starts the background download of an update APK on click. The shared ProviderDirectory is
 * created on first use and supplies the OkHttpClient. The URL is normalized and parsed into a
 * request, and the call is enqueued with an ApkDownloadCallback. That callback holds the
 * directory, a new ApkInstaller for the task, and the original URL.
 */
package app.handlers;

import android.view.View;

import b.d.a.provider.ApkDownloadCallback;
import b.d.a.provider.ProviderDirectory;
import app.text.StringUtil;
import com.cydatra.jwz.LoginActivity.CheckVersionTask;

import java.util.Objects;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class WebRequestClickListener implements View.OnClickListener {

    // version-check task
    public final CheckVersionTask checkVersionTask;

    // target url
    public final String url;

    // download the update apk
    @Override
    public final void onClick(View v) {
        CheckVersionTask task = this.checkVersionTask;
        String url = this.url;
        //lazily create the shared downloader
        if (ProviderDirectory.instance == null) {
            ProviderDirectory.instance = new ProviderDirectory();
        }
        ProviderDirectory directory = ProviderDirectory.instance;
        ApkInstaller installer = new ApkInstaller(task);
        Request.Builder requestBuilder = new Request.Builder();
        Objects.requireNonNull(url, "url == null");
        //map websocket schemes to http schemes
        String httpUrl;
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            httpUrl = StringUtil.builderWith("http:").append(url.substring(3)).toString();
        } else if (!url.regionMatches(true, 0, "wss:", 0, 4)) {
            httpUrl = url;
        } else {
            httpUrl = StringUtil.builderWith("https:").append(url.substring(4)).toString();
        }
        //parse url
        HttpUrl parsedUrl = HttpUrl.parse(httpUrl);
        // parse returns null for text it cannot read as an http or https URL. In that case the
        // click throws instead of starting a download.
        if (parsedUrl == null) {
            throw new IllegalArgumentException(StringUtil.concat("unexpected url: ", httpUrl));
        }
        requestBuilder.url(parsedUrl);
        Request request = requestBuilder.build();
        //create call
        OkHttpClient client = directory.client;
        Call call = client.newCall(request);
        // The callback gets the URL as given, not the rewritten httpUrl. enqueue returns at once,
        // and OkHttp runs the callback later on its dispatcher threads.
        ApkDownloadCallback callback = new ApkDownloadCallback(directory, installer, url);
        //enqueue on the dispatcher
        call.enqueue(callback);
    }

    // build param
    public WebRequestClickListener(CheckVersionTask oTask, String oUrl) {
        this.checkVersionTask = oTask;
        this.url = oUrl;
    }
}
