/*
 * Logs in, opens SettingActivity and clicks logout, then checks that login was started, the stored
 * token is empty and the settings screen is finishing.
 */
package com.cydatra.jwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.helper.LoginManager;

/** Job 17: the settings screen's logout returns to the login screen. */
public class SettingActivityTest extends AppTestBase {

    @Test
    public void job17LogoutReturnsToLogin() {
        login();
        SettingActivity a = launch(SettingActivity.class);
        a.logoutButton.performClick();
        assertStarted(LoginActivity.class);
        assertEquals("", LoginManager.getInstance(app).getToken(""));
        assertTrue(a.isFinishing());
    }
}
