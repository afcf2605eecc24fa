/*
 * Each test runs against its own backend on a new URL, so the reset of singletons and the
 * jwz.server property must happen before any app code runs in that test. Helpers poll the main
 * looper for asynchronous results, log in through the app's signed request path, launch activities
 * fully set up, and read started intents and the latest toast.
 */
package com.cydatra.jwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.helper.AppContextHolder;
import app.helper.LoginManager;
import app.helper.Networking;
import b.d.a.image.BitmapMemoryCache;
import b.d.a.image.BitmapSaver;
import b.d.a.image.ImageCache;
import b.d.a.image.ImageLoader;
import b.d.a.provider.ProviderDirectory;
import stub.Backend;

/**
 * Starts a fresh backend stand-in for each test, points the app at it and clears the app's
 * singletons, which outlive a test in Robolectric's shared class loader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Backend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(0, 1, 1);
        // App requests read this property; CrashUtil.reportUrl reads it once at class load.
        System.setProperty("jwz.server", backend.url());
        app = RuntimeEnvironment.getApplication();
        // Nulling each instance makes the next getInstance build a new one against this test's
        // application and backend, not one left by an earlier test.
        LoginManager.instance = null;
        AppContextHolder.instance = null;
        BitmapMemoryCache.instance = null;
        ImageCache.instance = null;
        ImageLoader.instance = null;
        BitmapSaver.instance = null;
        ProviderDirectory.instance = null;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Idles the main looper until the condition holds, while the app's background tasks run. */
    protected static void waitFor(BooleanSupplier condition) {
        // Polls for up to 10 seconds. Each round runs due main-looper work, checks the condition
        // and sleeps 20 ms so background threads can move on. If time runs out, the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wraps the interrupt so callers need not declare a checked exception.
                throw new IllegalStateException(e);
            }
        }
        fail("condition not reached");
    }

    /** Logs in on the stand-in through the app's own request code and stores it as a trial login. */
    protected JsonObject login() {
        // Takes uid, token, nickName and headImgUrl from the reply's data object and saves them
        // with an empty fourth field.
        String reply = Networking.signedGet(app, "/login/freeLogin.php");
        JsonObject data = new Gson().fromJson(reply, JsonObject.class).getAsJsonObject("data");
        LoginManager.getInstance(app).saveLoginInfo("sp_login_mode_free", data.get("uid").getAsString(),
                data.get("token").getAsString(), "", data.get("nickName").getAsString(), data.get("headImgUrl").getAsString());
        return data;
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        // setup drives the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(cls).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the next activity of the app that it starts, skipping system intents. */
    protected Intent nextStarted() {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Drains the queue of started intents, skipping those without a component, and stops
            // at the first one that names an activity class.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected void assertStarted(Class<? extends Activity> cls) {
        assertEquals(cls.getName(), nextStarted().getComponent().getClassName());
    }

    protected static String toast() {
        // Null when no toast has been shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }
}
