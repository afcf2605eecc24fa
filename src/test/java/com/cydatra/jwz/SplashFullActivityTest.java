/*
 * Tests SplashFullActivity's storage permission flow through its permissionState field. The tests
 * expect 103 right after setup and whenever the activity has to ask again, and 107 once access is
 * granted. answer delivers a result and then pauses and resumes the activity, as closing the
 * system dialog would. The grant and the permanent denial are only expected to lead on to login
 * after that resume.
 */
package com.cydatra.jwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the splash asks for storage permission, then opens the login screen. */
public class SplashFullActivityTest extends AppTestBase {

    private ActivityController<SplashFullActivity> splash() {
        ActivityController<SplashFullActivity> controller = Robolectric.buildActivity(SplashFullActivity.class).setup();
        // By the end of setup the activity has already asked for the permission with request code
        // 1001.
        assertEquals(103, controller.get().permissionState);
        assertEquals(1001, shadowOf(controller.get()).getLastRequestedPermission().requestCode);
        return controller;
    }

    private void answer(ActivityController<SplashFullActivity> controller, int result) {
        controller.get().onRequestPermissionsResult(1001,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {result});
        controller.pause().resume();
    }

    private void assertOpensLogin(ActivityController<SplashFullActivity> controller) {
        assertStarted(LoginActivity.class);
        waitFor(() -> controller.get().isFinishing());
    }

    @Test
    public void grantedPermissionOpensLogin() {
        ActivityController<SplashFullActivity> controller = splash();
        // Granting on the shadow application makes later permission checks agree with the granted
        // result.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(controller, PackageManager.PERMISSION_GRANTED);
        assertEquals(107, controller.get().permissionState);
        assertOpensLogin(controller);
    }

    @Test
    public void permanentlyDeniedPermissionStillOpensLogin() {
        ActivityController<SplashFullActivity> controller = splash();
        // With no rationale set, Android treats the denial as permanent, and the splash must still
        // move on to login.
        answer(controller, PackageManager.PERMISSION_DENIED);
        assertOpensLogin(controller);
    }

    @Test
    public void deniedWithRationaleAsksAgain() {
        ActivityController<SplashFullActivity> controller = splash();
        // A rationale of true means the user may be asked again, so the state stays 103 without
        // any resume.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        controller.get().onRequestPermissionsResult(1001,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(103, controller.get().permissionState);
    }

    @Test
    public void interruptedRequestAsksAgain() {
        ActivityController<SplashFullActivity> controller = splash();
        // Android delivers empty arrays when a request is interrupted, and they must not be read
        // as a denial.
        controller.get().onRequestPermissionsResult(1001, new String[0], new int[0]);
        assertEquals(103, controller.get().permissionState);
        Object first = shadowOf(controller.get()).getLastRequestedPermission();
        controller.pause().resume();
        // A different request object after resume shows the permission was asked for again.
        assertNotSame(first, shadowOf(controller.get()).getLastRequestedPermission());
    }
}
