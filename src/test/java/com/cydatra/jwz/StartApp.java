/*
 * Runs as one JUnit method so Robolectric can load the app's manifest and resources. It then moves
 * the app forward in a polling loop. Each pass idles the main looper and grants any new permission
 * request. Whenever the app starts an activity, the loop swaps in a freshly built one. The loop
 * stops after four seconds with no new activity, and the report comes from the activity the
 * controller last held. jwz.server is set before any activity exists, so code reading it sees the
 * backend from the first screen on.
 */
package com.cydatra.jwz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stub.Backend;

/**
 * The start, not a test: Robolectric plays Android's part. It starts the backend stand-in, launches
 * the manifest's launcher activity, grants the storage permission as a user would, follows the
 * activities the app starts while idling the main looper, then prints the screen it reached and
 * saves it as target/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The three values come from the jwz.port, jwz.latest and jwz.update system properties,
        // defaulting to 0, 1 and 1 when unset.
        Backend backend = Backend.start(Integer.getInteger("jwz.port", 0),
                Integer.getInteger("jwz.latest", 1), Integer.getInteger("jwz.update", 1));
        System.setProperty("jwz.server", backend.url());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = start(launch);
        // getLastRequestedPermission keeps returning the same object until a new request is made.
        // Comparing by identity to the last one answered stops a request from being granted again
        // on every pass.
        ShadowActivity.PermissionsRequest answered = null;
        // Reset whenever an activity is started, so the loop ends only after 4000 ms without
        // navigation.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 4000) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity current = controller.get();
            ShadowActivity shadow = shadowOf(current);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // A new int array is all zeros, and zero equals PackageManager.PERMISSION_GRANTED,
                // so every permission is reported as granted.
                int[] granted = new int[request.requestedPermissions.length];
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                // The permission dialog closing pauses and resumes the activity.
                controller.pause().resume();
            }
            // Robolectric only records activities the app starts without creating them, so the
            // loop builds each one itself.
            Intent next = shadowOf(app).getNextStartedActivity();
            // Only the app's own activities are followed; the permission dialog is answered above.
            if (next != null && next.getComponent() != null) {
                // The previous controller is replaced without pausing or destroying its activity.
                controller = start(next);
                quietSince = System.currentTimeMillis();
            }
            // The pause gives work on other threads time to post to the main looper before the
            // next idle.
            Thread.sleep(50);
        }
        Activity current = controller.get();
        System.out.println("Screen: " + current.getClass().getSimpleName());
        print(current.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = current.getWindow().getDecorView();
        // Both sizes are at least 1 because Bitmap.createBitmap rejects a zero width or height,
        // which a view that was never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
        // The backend is stopped only when everything above has succeeded.
        backend.stop();
    }

    /**
     * setup() takes the activity through create, start and resume. Building with the intent lets
     * getIntent() return its extras. The caller must pass an intent with a component; a class
     * missing from the classpath becomes an IllegalStateException.
     */
    private static ActivityController<? extends Activity> start(Intent intent) {
        System.out.println("Starting " + intent.getComponent().getShortClassName());
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Prints non-empty TextViews depth-first, prefixed with their resource entry name when they
     * have an id. The early return skips the whole subtree under a view that is not visible.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println("  " + id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
