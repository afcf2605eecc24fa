package app.handlers;

import android.view.View;

import b.d.a.provider.ApkDownloadCallback;
import b.d.a.provider.ProviderDirectory;
import app.text.StringUtil;
import com.cydatra.jwz.LoginActivity.CheckVersionTask;

import java.util.Objects;

public final class WebRequestClickListener implements View.OnClickListener {

    // reference to activity
    public final CheckVersionTask activity;

    // target url
    public final String url;

    // do install
    @Override
    public final void onClick(View v) {
        CheckVersionTask task = this.activity;
        String url = this.url;
        //lazily create the shared downloader
        if (ProviderDirectory.instance == null) {
            ProviderDirectory.instance = new ProviderDirectory();
        }
        ProviderDirectory directory = ProviderDirectory.instance;
        ApkInstaller installer = new ApkInstaller(task);
        e.w.a_2 requestBuilder = new e.w.a_2();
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
        e.r.a_2 urlBuilder = new e.r.a_2();
        e.r parsedUrl = null;
        if (urlBuilder.c(null, httpUrl) == e.r.a_2.a_3.SUCCESS) {
            parsedUrl = urlBuilder.a();
        }
        if (parsedUrl == null) {
            throw new IllegalArgumentException(StringUtil.concat("unexpected url: ", httpUrl));
        }
        requestBuilder.d(parsedUrl);
        e.w request = requestBuilder.a();
        //create call
        e.t client = directory.client;
        e.v call = new e.v(client, request, false);
        call.c = ((e.o) client.f).a;
        ApkDownloadCallback callback = new ApkDownloadCallback(directory, installer, url);
        synchronized (call) {
            if (call.f) {
                throw new IllegalStateException("Already Executed");
            }
            call.f = true;
        }
        Object stackTrace = e.e0.j.f_2.a.i("response.body().close()");
        call.b.c = stackTrace;
        //enqueue on the dispatcher
        e.l dispatcher = call.a.a;
        e.v.a_2 asyncCall = call.new a_2(callback);
        synchronized (dispatcher) {
            if (dispatcher.c.size() < 64 && dispatcher.d(asyncCall) < 5) {
                dispatcher.c.add(asyncCall);
                dispatcher.a().execute(asyncCall);
            } else {
                dispatcher.b.add(asyncCall);
            }
        }
    }

    // build param
    public WebRequestClickListener(CheckVersionTask oActivity, String oUrl) {
        this.activity = oActivity;
        this.url = oUrl;
    }
}
