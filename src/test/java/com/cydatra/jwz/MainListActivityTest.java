/*
 * Tests MainListActivity's collection list, its Back handling and the user panel opened from the
 * avatar, each after login(). Some server replies are posted straight to the activity's handler as
 * Message objects. A what of 200 carries a JSON body and any other code carries a text to toast.
 * This tests parsing and the error paths without going through the network. loaded blocks until
 * the list has the two rows these tests expect from the backend.
 */
package com.cydatra.jwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.helper.LoginManager;
import app.ui.popup.UserPanel;

/** Jobs 7 (Back asks before leaving), 8 (collection list) and 9 (user panel) on the main list. */
public class MainListActivityTest extends AppTestBase {

    /**
     * Returns only once exactly two rows exist, since reading the children right after setup could
     * find the list still empty.
     */
    private MainListActivity loaded(ActivityController<MainListActivity> c) {
        MainListActivity a = c.get();
        waitFor(() -> a.collectionList.getChildCount() == 2);
        return a;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Sends only a down event. The tests show one press is enough to close the panel or to open
     * the exit dialog.
     */
    private static void back(MainListActivity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void job8ListShowsProgressAndFullTagAndTapOpensCollection() {
        login();
        MainListActivity a = loaded(Robolectric.buildActivity(MainListActivity.class).setup());
        ListView list = a.collectionList;
        View c1 = list.getChildAt(0), c2 = list.getChildAt(1);
        assertEquals("山海异兽", text(c1, R.id.collectionSet));
        // Progress is shown as received, here 5/6, and the full tag stays GONE because 5 differs
        // from 6.
        assertEquals("5/6", text(c1, R.id.collectionCount));
        assertEquals(View.GONE, c1.findViewById(R.id.fullCollectionTag).getVisibility());
        assertEquals("6/6", text(c2, R.id.collectionCount));
        assertEquals(View.VISIBLE, c2.findViewById(R.id.fullCollectionTag).getVisibility());

        // Clicks the second row at position 1 with id 1. The started intent must carry that row's
        // collection fields and the position 1.
        list.performItemClick(c2, 1, 1);
        Intent intent = nextStarted();
        assertEquals(CollectionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c2", intent.getStringExtra("collectionID"));
        assertEquals("江湖侠客", intent.getStringExtra("collectionName"));
        // The expected poster URL is built from backend.url(), so it matches whatever address the
        // backend runs on.
        assertEquals(backend.url() + "/img/collection-c2.png", intent.getStringExtra("collectionPosterUrl"));
        assertTrue(intent.getStringExtra("collectionStory").startsWith("刀光剑影"));
        assertEquals(1, intent.getIntExtra("position", -1));
    }

    /**
     * The 1200dp height lets all four injected rows be laid out, because a ListView only creates
     * child views for rows that fit on screen.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void job8FullTagOnlyForEqualNumbersAOverB() {
        login();
        MainListActivity a = loaded(Robolectric.buildActivity(MainListActivity.class).setup());
        String row = "{\"collectionID\":\"x\",\"collectionName\":\"n\",\"collectionDesc\":\"d\","
                + "\"collectionPosterUrl\":\"\",\"collectionStory\":\"s\",\"collectionProcess\":";
        // Replaces the list with four rows whose collectionProcess values are "3/3", "3/5", "6"
        // and "3/3/3".
        a.handler.sendMessage(Message.obtain(a.handler, 200, "{\"code\":0,\"data\":{\"collectionList\":["
                + row + "\"3/3\"}," + row + "\"3/5\"}," + row + "\"6\"}," + row + "\"3/3/3\"}]}}"));
        waitFor(() -> a.collectionList.getChildCount() == 4);
        // Only "3/3" gets the tag. "3/5" has unequal parts, "6" has no slash and "3/3/3" has three
        // parts, so exactly A/B with A equal to B is required.
        int[] expected = {View.VISIBLE, View.GONE, View.GONE, View.GONE};
        for (int i = 0; i < 4; i++) {
            assertEquals("row " + i, expected[i],
                    a.collectionList.getChildAt(i).findViewById(R.id.fullCollectionTag).getVisibility());
        }
    }

    @Test
    public void job8BadRepliesToastAndExpiredLoginLogsOut() {
        login();
        ActivityController<MainListActivity> c = Robolectric.buildActivity(MainListActivity.class).setup();
        MainListActivity a = loaded(c);
        // A 200 reply that is not JSON must end in a toast, not a crash.
        a.handler.sendMessage(Message.obtain(a.handler, 200, "<html>busy</html>"));
        waitForToast("数据异常，请退出重试～");
        // Any other what code shows its text object as the toast unchanged.
        a.handler.sendMessage(Message.obtain(a.handler, 900, "请求失败"));
        waitForToast("请求失败");

        // Saves a login whose token is "expired". On the next resume the activity clears the
        // token, starts login and finishes.
        LoginManager.getInstance(app).saveLoginInfo("sp_login_mode_free", "1", "expired", "", "n", "");
        c.pause().resume();
        Intent intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("", LoginManager.getInstance(app).getToken(""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void job7BackClosesPanelFirstThenAsksBeforeLeaving() {
        login();
        MainListActivity a = launch(MainListActivity.class);
        a.avatarIcon.performClick();
        assertTrue(a.popupController.popupWindow.isShowing());
        // The first Back only dismisses the open panel and raises no dialog.
        back(a);
        assertFalse(a.popupController.popupWindow.isShowing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        back(a);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("要退出吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 取消
        // Idling lets the dialog's dismissal run before its state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The positive button only closes the dialog, so the activity keeps running.
        assertFalse(a.isFinishing());

        back(a);
        // waitFor allows the finish to happen after this click returns.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 退出
        waitFor(a::isFinishing);
    }

    @Test
    public void job9UserPanelShowsVersionCopiesQqClosesAndLogsOut() {
        login();
        MainListActivity a = launch(MainListActivity.class);
        UserPanel panel = a.popupController;
        a.avatarIcon.performClick();
        assertTrue(panel.popupWindow.isShowing());
        assertEquals("v 1.0", panel.versionView.getText().toString());
        panel.contactView.performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // The label must be the prefix followed by exactly the text copied to the clipboard.
        assertEquals("客服QQ:" + clipboard.getPrimaryClip().getItemAt(0).getText(), panel.contactView.getText().toString());
        panel.closeButton.performClick();
        assertFalse(panel.popupWindow.isShowing());
        // Closing sets the window alpha back to fully opaque.
        assertEquals(1f, a.getWindow().getAttributes().alpha, 0f);
        panel.closeButton.performClick(); // closing a closed panel does nothing
        assertFalse(panel.popupWindow.isShowing());

        a.avatarIcon.performClick();
        panel.accountButton.performClick();
        Intent intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Both flags are required, so the login screen starts a fresh task and Back cannot return
        // to the list.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        assertEquals("", LoginManager.getInstance(app).getToken(""));
        assertTrue(a.isFinishing());
    }
}
