/*
 * Drives DispatchActivity under Robolectric through the dispatch list, the card-selection popup,
 * submitting, claiming, row recycling and the redirect when not logged in. Rows and grid cards
 * exist only after the main looper has run layout, so the helpers scroll and idle the looper
 * before reading a view. A test usually goes open() to log in and wait for the list adapter, then
 * join() to press a row's button and wait for the popup, then tap() to move cards into slots.
 * Submit and claim results arrive asynchronously, so the tests wait on a toast or on button text.
 */
package com.cydatra.jwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import app.ui.popup.DispatchPopup;

/** Job 13: dispatch list, cover panel, card selection popup, submit and claim. */
public class DispatchActivityTest extends AppTestBase {

    /**
     * Scrolls to pos and runs the looper so the ListView lays the row out; children are numbered
     * from the first visible row, so pos 2 with first visible position 1 is child 1.
     */
    private static View row(DispatchActivity a, int pos) {
        a.listView.setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return a.listView.getChildAt(pos - a.listView.getFirstVisiblePosition());
    }

    private static TextView button(DispatchActivity a, int pos) {
        return row(a, pos).findViewById(R.id.dispatchJoinButton);
    }

    private DispatchActivity open() {
        login();
        DispatchActivity a = launch(DispatchActivity.class);
        waitFor(() -> a.listAdapter != null);
        return a;
    }

    private static DispatchPopup join(DispatchActivity a, int pos) {
        button(a, pos).performClick();
        // joinPopup stays null until the click builds it, so both checks are needed before the
        // popup is returned.
        waitFor(() -> a.joinPopup != null && a.joinPopup.popupWindow.isShowing());
        return a.joinPopup;
    }

    private static View card(DispatchPopup p, int pos) {
        // Runs pending layout so the grid has children; getChildAt counts only the cards on
        // screen, so pos must be one of them.
        shadowOf(Looper.getMainLooper()).idle();
        return p.cardGrid.getChildAt(pos);
    }

    private static void tap(DispatchPopup p, int pos) {
        p.cardGrid.performItemClick(card(p, pos), pos, pos);
    }

    private static String count(DispatchPopup p, int pos) {
        return ((TextView) card(p, pos).findViewById(R.id.itemCardCount)).getText().toString();
    }

    private static String text(View v) {
        // A TextView gives its text plus a space, a group gives its children's text joined depth
        // first, and any other view gives nothing; a layout holding 金币 and 30 yields "金币 30 ".
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void dispatchJoinSubmitAndClaim() {
        DispatchActivity a = open();
        assertEquals("操作说明", a.controlView.getText().toString());
        assertEquals("派遣", button(a, 0).getText().toString());
        assertEquals("未解锁", button(a, 2).getText().toString());
        // Clicking the locked row 2 shows its state and hint in the cover panel and hides the card
        // queue.
        a.listView.performItemClick(row(a, 2), 2, 2);
        assertEquals("未解锁", a.controlView.getText().toString());
        assertEquals("提示：敬请期待", a.hintView.getText().toString());
        assertEquals(View.GONE, a.cardQueueLayout.getVisibility());

        DispatchPopup p = join(a, 0);
        assertEquals("可派遣", a.controlView.getText().toString());
        assertEquals(2, p.selectedLayout.getChildCount());
        // This row's popup has two slots, so one tap leaves it half full and the submit is refused
        // while the popup stays open.
        tap(p, 0);
        p.submitButton.performClick(); // half-filled
        assertEquals("请选择要派遣的卡片", toast());
        assertTrue(p.popupWindow.isShowing());
        // Auto-select fills the remaining slot, so the second submit goes through and closes the
        // popup.
        p.autoSelectButton.performClick();
        p.submitButton.performClick();
        waitForToast("派遣成功");
        assertFalse(p.popupWindow.isShowing());
        assertEquals("已完成", a.controlView.getText().toString());
        TextView claim = button(a, 0);
        assertEquals("可领取", claim.getText().toString());

        claim.performClick();
        waitFor(() -> "已结束".equals(button(a, 0).getText().toString()));
        // The claim opens a reward popup, which is the latest one Robolectric recorded; its text
        // must list the gold amount and the ordinary explore ticket.
        String got = text(shadowOf(app).getLatestPopupWindow().getContentView());
        assertTrue(got, got.contains("金币") && got.contains("30") && got.contains("普通探索券"));
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void popupFillsFirstEmptySlotAndGivesRemovedCardsBack() {
        DispatchActivity a = open();
        DispatchPopup p = join(a, 1);
        // Row 1 offers three slots, and the grid holds c1-1 to c1-4 at positions 0 to 3.
        assertEquals(3, p.maxSlots);
        tap(p, 1);
        tap(p, 1); // c1-2 has one copy: the second tap fills nothing
        assertEquals(1, p.selectedCount);
        assertEquals("0", count(p, 1));
        tap(p, 0);
        p.slotViews.get(0).performClick(); // empties slot 0, c1-2 back
        assertEquals(1, p.selectedCount);
        assertEquals("1", count(p, 1));
        tap(p, 2); // fills the emptied slot 0
        tap(p, 0);
        tap(p, 3); // all full: c1-4 keeps its copy
        assertEquals(3, p.selectedCount);
        assertEquals("1", count(p, 3));
        assertEquals("0", count(p, 0));
        p.submitButton.performClick();
        waitForToast("派遣成功");
        // Cards are sent in slot order: slot 0 holds c1-3, which refilled it after c1-2 was
        // removed, slot 1 holds the first c1-1, and slot 2 holds the second c1-1, which used up
        // card 0's count.
        JsonArray sent = a.listAdapter.getItem(1).getAsJsonArray("dispatchDispCard");
        assertEquals("c1-3 c1-1 c1-1", sent.get(0).getAsJsonObject().get("cardID").getAsString() + " "
                + sent.get(1).getAsJsonObject().get("cardID").getAsString() + " "
                + sent.get(2).getAsJsonObject().get("cardID").getAsString());
        assertTrue(a.controlView.getText().toString().startsWith("剩余 0"));
        assertEquals(3, a.cardQueueLayout.getChildCount());
        assertEquals("进行中", button(a, 1).getText().toString());
    }

    private static JsonObject item(DispatchActivity a, int status, int secondsLeft) {
        // Copies row 0 with a one-hour duration and moves the dispatch time so that dispTime plus
        // 3600 lies secondsLeft from now; secondsLeft -5 puts dispTime 3605 seconds ago.
        JsonObject o = a.listAdapter.getItem(0).deepCopy();
        o.addProperty("dispatchStatus", status);
        o.addProperty("dispatchDuration", 3600);
        o.addProperty("dispatchDispTime", System.currentTimeMillis() / 1000 - 3600 + secondsLeft);
        return o;
    }

    @Test
    public void listRowStatesByStatusOnRecycledRows() {
        DispatchActivity a = open();
        JsonArray list = new JsonArray();
        list.add(item(a, 1, -5));
        list.add(item(a, 1, 30));
        list.add(item(a, 0, 0));
        list.add(item(a, 1, 3000));
        list.add(item(a, 2, 0));
        list.add(item(a, 0, 0));
        list.add(item(a, 3, 0));
        // Replaces the data directly and renders every row into one recycled view, so the text,
        // listener and tag left by one status must be reset for the next.
        a.listAdapter.dispatchList = list;
        // Status 1 shows claimable, nearly done or running for -5, 30 and 3000 seconds left;
        // status 0 shows dispatch, 2 ended and 3 locked. Only the claim and dispatch states keep a
        // listener.
        String[] texts = {"可领取", "即将完成", "派遣", "进行中", "已结束", "派遣", "未解锁"};
        View.OnClickListener[] listeners = {a.listAdapter.claimClickListener, null, a.listAdapter.dispatchClickListener,
                null, null, a.listAdapter.dispatchClickListener, null};
        View view = null;
        for (int i = 0; i < texts.length; i++) {
            view = a.listAdapter.getView(i, view, a.listView);
            TextView b = view.findViewById(R.id.dispatchJoinButton);
            assertEquals(texts[i], b.getText().toString());
            assertEquals(listeners[i] != null, b.hasOnClickListeners());
            assertEquals(i, b.getTag(R.id.view_tag_dispatch_join_button));
        }
    }

    @Test
    public void expiredLoginLogsOut() {
        // Without login() the activity is expected to start LoginActivity and finish itself.
        DispatchActivity a = launch(DispatchActivity.class);
        assertStarted(LoginActivity.class);
        assertTrue(a.isFinishing());
    }
}
