/*
 * Keeps the splash screen up for one second on its own thread, then opens LoginActivity and
 * finishes the splash. An interrupt during the sleep goes to the catch block, so neither step
 * runs.
 */
package app.handlers;

import android.content.Intent;

import com.cydatra.jwz.LoginActivity;
import com.cydatra.jwz.SplashFullActivity;

public class SplashDelayThread extends Thread {

    // reference to activity
    public final SplashFullActivity activity;

    // thread
    @Override
    public void run() {
        try {
            Thread.sleep(1000);
            this.activity.startActivity(new Intent(this.activity.getApplicationContext(),
                    LoginActivity.class));
            this.activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // get reference
    public SplashDelayThread(SplashFullActivity oActivity) {
        this.activity = oActivity;
    }
}
