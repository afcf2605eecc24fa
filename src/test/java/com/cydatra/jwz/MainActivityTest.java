/*
 * Drives MainActivity under Robolectric by clicking bottom navigation items, then reads the
 * visible fragment's text together with the action bar title, so one string checks both the
 * content and the title. The first test walks all three tabs and then returns home. The second
 * shows that reselecting the current tab adds no back stack entry, so a single Back press lands on
 * home.
 */
package com.cydatra.jwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

/** Job 19: bottom navigation between the home, dashboard and notifications fragments. */
public class MainActivityTest extends AppTestBase {

    /**
     * Idles the main looper first because the fragment switch is not done inside the click. It
     * then joins the text and the title with " / ", for example "This is home fragment at 1 times
     * / 首页". If the fragment holding textId is not showing, findViewById returns null and the read
     * throws.
     */
    private static String shown(MainActivity a, int textId) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) a.findViewById(textId)).getText() + " / " + a.getSupportActionBar().getTitle();
    }

    private static String tap(MainActivity a, int navId, int textId) {
        a.findViewById(navId).performClick();
        return shown(a, textId);
    }

    @Test
    public void bottomNavigationSwitchesFragments() {
        MainActivity a = launch(MainActivity.class);
        assertEquals("This is home fragment at 1 times / 首页", shown(a, R.id.text_home));
        assertEquals("This is dashboard fragment / 概览", tap(a, R.id.navigation_dashboard, R.id.text_dashboard));
        // Home's text view has left the hierarchy, so dashboard replaced home rather than covering
        // it.
        assertNull(a.findViewById(R.id.text_home));
        assertEquals("This is notifications fragment / 通知", tap(a, R.id.navigation_notifications, R.id.text_notifications));
        assertEquals(R.id.navigation_notifications, ((BottomNavigationView) a.findViewById(R.id.nav_view)).getSelectedItemId());
        assertEquals("This is home fragment at 1 times / 首页", tap(a, R.id.navigation_home, R.id.text_home));
    }

    @Test
    public void tappingTheCurrentTabAgainKeepsOneEntry() {
        MainActivity a = launch(MainActivity.class);
        tap(a, R.id.navigation_dashboard, R.id.text_dashboard);
        // If this second tap pushed another dashboard entry, the single Back below would show
        // dashboard again, not home.
        assertEquals("This is dashboard fragment / 概览", tap(a, R.id.navigation_dashboard, R.id.text_dashboard));
        a.getOnBackPressedDispatcher().onBackPressed(); // home's view is made again, its ViewModel kept
        // The count went from 1 to 2 because the home view was created a second time while its
        // counter survived.
        assertEquals("This is home fragment at 2 times / 首页", shown(a, R.id.text_home));
        assertEquals(R.id.navigation_home, ((BottomNavigationView) a.findViewById(R.id.nav_view)).getSelectedItemId());
    }
}
