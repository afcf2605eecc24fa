/*
 * Tests the rows of MissionActivity's mission list and the reward claim. open waits until the
 * adapter exists, because the list arrives after launch. row idles the main looper before reading
 * a child so that any pending rebind is applied. The second test replaces the adapter's first
 * mission in place and calls getView directly. That covers every combination of missionAvailable
 * and missionRewardAble without the server.
 */
package com.cydatra.jwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

/** Job 16: mission list by state and claiming a reward. */
public class MissionActivityTest extends AppTestBase {

    private MissionActivity open() {
        login();
        MissionActivity m = launch(MissionActivity.class);
        waitFor(() -> m.missionAdapter != null);
        return m;
    }

    private static TextView button(View row) {
        return row.findViewById(R.id.missionButton);
    }

    private static View row(MissionActivity m, int pos) {
        shadowOf(Looper.getMainLooper()).idle();
        return m.missionList.getChildAt(pos);
    }

    @Test
    public void listAndClaimShowsRewardsAndRefreshedList() {
        MissionActivity m = open();
        assertEquals("每日签到(1/1)", ((TextView) row(m, 0).findViewById(R.id.missionTitle)).getText().toString());
        assertEquals("领取", button(row(m, 0)).getText().toString());
        assertEquals("未完成", button(row(m, 1)).getText().toString());
        assertEquals("--", button(row(m, 2)).getText().toString());
        TextView claim = button(row(m, 0));
        claim.performClick();
        claim.performClick(); // a double tap: the server refuses the second claim
        // Waits for the refreshed list to show the claimed state. The refused second claim then
        // shows its own error toast.
        waitFor(() -> "已领取".equals(button(row(m, 0)).getText().toString()));
        waitForToast("[ECD4522]数据异常，请重试～");
        // The reward popup is the latest PopupWindow Robolectric recorded; its grid must list two
        // props, the second with count 2.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView props = popup.getContentView().findViewById(R.id.propGetGridView);
        assertEquals(2, props.getChildCount());
        assertEquals("答题卡", ((TextView) props.getChildAt(1).findViewById(R.id.propName)).getText().toString());
        assertEquals("2", ((TextView) props.getChildAt(1).findViewById(R.id.propCount)).getText().toString());
        popup.getContentView().findViewById(R.id.propGetConfirm).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void rowStatesByAvailabilityAndRewardState() {
        MissionActivity m = open();
        JsonObject base = m.missionAdapter.missions.get(0).getAsJsonObject();
        // Pairs of missionAvailable and missionRewardAble: 1,1 can be claimed, 1,2 is already
        // claimed, 1,0 is not finished and 0,1 is not available.
        int[][] cases = {{1, 1}, {1, 2}, {1, 0}, {0, 1}};
        String[] texts = {"领取", "已领取", "未完成", "--"};
        // An unavailable mission shows the bare title, without the bracketed progress.
        String[] titles = {"每日签到(1/1)", "每日签到(1/1)", "每日签到(1/1)", "每日签到"};
        View row = null; // each state binds the row the claimable state used before it
        for (int i = 0; i < cases.length; i++) {
            JsonObject item = base.deepCopy();
            item.addProperty("missionAvailable", cases[i][0]);
            item.addProperty("missionRewardAble", cases[i][1]);
            m.missionAdapter.missions.set(0, item);
            // Passing the previous row back as convertView checks that each rebind undoes the
            // listener and clickable flag the claimable state set.
            row = m.missionAdapter.getView(0, row, m.missionList);
            assertEquals(texts[i], button(row).getText().toString());
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.missionTitle)).getText().toString());
            assertEquals(i == 0, button(row).hasOnClickListeners());
            assertEquals(i == 0, button(row).isClickable());
        }
        // Removing missionTitle makes binding fail. The adapter must report this with a toast
        // rather than throw.
        JsonObject broken = base.deepCopy();
        broken.remove("missionTitle");
        m.missionAdapter.missions.set(0, broken);
        m.missionAdapter.getView(0, null, m.missionList);
        assertEquals("[ECL68421]数据异常，请退出重试～", toast());
    }
}
