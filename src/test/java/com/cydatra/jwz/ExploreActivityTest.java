/*
 * Drives ExploreActivity under Robolectric: theme buttons ordered by rarity, switching theme and
 * its prop count, exploring once or five times, and the gold exchange and cash pay popups when
 * props run short. It also covers the pay result path through WXPayEntryActivity. explore() logs
 * in, keeps the uid and returns an ActivityController, so the pay tests can pause and resume the
 * screen around a pay result. orderStored() makes WeChat appear installed and confirms the cash
 * popup so that an order is written to per-user preferences. payResult() then delivers a response,
 * and the stored order is checked once the screen resumes.
 */
package com.cydatra.jwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cydatra.jwz.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.helper.Networking;

/** Jobs 11 (explore) and 12 (WeChat pay result), with the theme ordering and prop count rules. */
public class ExploreActivityTest extends AppTestBase {
    /**
     * Set by explore(); the preferences holding the stored order are named with it.
     */
    private String uid;

    private ActivityController<ExploreActivity> explore() {
        uid = login().get("uid").getAsString();
        ActivityController<ExploreActivity> c = Robolectric.buildActivity(ExploreActivity.class).setup();
        // Themes load asynchronously, and themeList stays null until a good reply is handled.
        waitFor(() -> c.get().themeList != null);
        return c;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** Taps an explore button with enough props; waits for the result popup and closes it. */
    private static void exploreWithProps(ExploreActivity a, TextView button, String countAfter) {
        button.performClick();
        // The popup appears only after the explore reply, so the count is read at that point, once
        // it has been lowered.
        waitFor(() -> a.propPopup != null && a.propPopup.isShowing());
        assertEquals(countAfter, text(a.userPropCount));
        a.propPopup.getContentView().findViewById(R.id.propGetConfirm).performClick();
        assertFalse(a.propPopup.isShowing());
    }

    @Test
    public void job11ThemesByRaritySelectionAndExploreWithEnoughProps() {
        ExploreActivity a = explore().get();
        assertEquals("限定探索", text(a.exploreButtonOne));
        assertEquals("高级探索", text(a.exploreButtonTwo));
        assertEquals("普通探索", text(a.exploreButtonThree));
        assertEquals(View.VISIBLE, a.exploreButtonThree.getVisibility());
        // The rarest theme is listed first and selected at start, so the count shown is for its
        // prop.
        assertEquals("1", text(a.userPropCount)); // 限定探索券

        a.exploreButtonThree.performClick();
        assertEquals("5", text(a.userPropCount)); // 普通探索券
        waitFor(() -> a.themePoster.getDrawable() != null);
        assertEquals("探索1次", text(a.exploreOnceButton));
        assertEquals("探索5次", text(a.exploreManyButton));
        // Five explores cost five times one: 10 gold against 50.
        assertTrue(text(a.onceCostText).endsWith("金币*10"));
        assertTrue(text(a.manyCostText).endsWith("金币*50"));

        a.exploreOnceButton.performClick();
        waitFor(() -> a.propPopup != null && a.propPopup.isShowing());
        assertEquals("4", text(a.userPropCount));
        GridView result = a.propPopup.getContentView().findViewById(R.id.propGetGridView);
        assertEquals(2, result.getAdapter().getCount()); // the card and the gold

        a.ruleLinkText.performClick();
        Intent page = nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(backend.url() + "/web/rule.html", page.getStringExtra("webViewUrl"));
    }

    @Test
    public void themesKeepTheLastOfEachRarityRarestFirst() {
        ExploreActivity a = explore().get();
        // Fetches the real theme reply, reorders it with a second normal theme and a theme of
        // rarity 4, and feeds it to onPostExecute directly without any request.
        JsonObject reply = new Gson().fromJson(Networking.signedGet(app, "/explore/themeList.php"), JsonObject.class);
        JsonArray themes = reply.getAsJsonObject("data").getAsJsonArray("themeList");
        JsonObject lastNormal = themes.get(0).deepCopy().getAsJsonObject();
        lastNormal.addProperty("themeName", "新普通");
        lastNormal.addProperty("themePropUse", "propidnone"); // a prop the user has none of
        JsonObject unknown = themes.get(2).deepCopy().getAsJsonObject();
        unknown.addProperty("themeName", "未知");
        unknown.addProperty("themeRarity", 4);
        JsonArray shuffled = new JsonArray();
        for (JsonObject t : new JsonObject[] {themes.get(0).getAsJsonObject(), themes.get(2).getAsJsonObject(),
                lastNormal, unknown, themes.get(1).getAsJsonObject()}) {
            shuffled.add(t);
        }
        reply.getAsJsonObject("data").add("themeList", shuffled);
        a.new ThemeListTask().onPostExecute(reply);
        // The rarity 4 theme is dropped, and within each rarity the later theme replaces the
        // earlier one, so the new normal theme takes the third button and three themes remain.
        assertEquals(3, a.themeList.size());
        assertEquals("限定探索", text(a.exploreButtonOne));
        assertEquals("高级探索", text(a.exploreButtonTwo));
        assertEquals("新普通", text(a.exploreButtonThree));
        assertEquals("1", text(a.userPropCount)); // 限定探索券
        a.exploreButtonThree.performClick();
        assertEquals("0", text(a.userPropCount));
    }

    @Test
    public void themeListErrorReplyOnlyToasts() {
        ExploreActivity a = launch(ExploreActivity.class); // not logged in: code 22 and no data
        waitForToast("[ECD4522]数据异常，请重试～");
        assertNull(a.themeList);
    }

    @Test
    public void job11TooFewPropsOpenCashOrGoldPopupCountCheckedAgainstOneAndMany() {
        ExploreActivity a = explore().get(); // 限定探索: 1 prop
        a.exploreManyButton.performClick(); // 1 < 5
        // Too few props for the five-explore button opens the gold exchange; too few for the
        // one-explore button opens the cash pay popup.
        assertTrue(a.coinPopup.isShowing());
        a.coinPopup.closeButton.performClick();
        assertFalse(a.coinPopup.isShowing());
        exploreWithProps(a, a.exploreOnceButton, "0"); // 1 >= 1

        a.exploreOnceButton.performClick(); // 0 < 1
        assertTrue(a.payPopup.isShowing());
        assertEquals("¥ 6.0", text(a.payPopup.descView));
        a.payPopup.confirmButton.performClick(); // no WeChat app: only a toast
        waitForToast("没有安装微信客户端哦～");
        a.payPopup.closeButton.performClick();
        assertFalse(a.payPopup.isShowing());

        a.exploreManyButton.performClick();
        // Five props cost 60 gold and the user holds 100, so the exchange goes through and the
        // count becomes 5.
        assertEquals("消耗60金币", text(a.coinPopup.descView));
        assertEquals("拥有 100", text(a.coinPopup.goldCountView));
        a.coinPopup.confirmButton.performClick();
        waitForToast("成功兑换 限定探索券*5");
        assertFalse(a.coinPopup.isShowing());
        assertEquals("5", text(a.userPropCount));
        exploreWithProps(a, a.exploreManyButton, "0"); // 5 >= 5
    }

    /** Drives the cash popup's confirm with WeChat installed, so the order is stored; returns its prefs. */
    private SharedPreferences orderStored(ExploreActivity a) {
        // Registers a package named com.tencent.mm so the app finds WeChat installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // Uses up the single prop first, so the next one-explore tap opens the cash popup.
        exploreWithProps(a, a.exploreOnceButton, "0");
        a.exploreOnceButton.performClick();
        a.payPopup.confirmButton.performClick();
        // Order preferences are kept per user by appending the uid to the name.
        SharedPreferences order = app.getSharedPreferences("pay_manager_order_info_key" + uid, 0);
        // The prepay id is written when the order reply arrives, and the status is set to prepare
        // at that point.
        waitFor(() -> !order.getString("pay_order_key_prepay_id", "").isEmpty());
        assertEquals("pay_status_prepare", order.getString("pay_order_key_pay_status", ""));
        return order;
    }

    private static void payResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // The entry activity handles the response and must finish itself.
        WXPayEntryActivity entry = launch(WXPayEntryActivity.class);
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void job12PaidOrderIsCheckedOnResumeAndThePropShown() {
        ActivityController<ExploreActivity> c = explore();
        SharedPreferences order = orderStored(c.get());
        // Marks the order paid on the server, so the check after resume succeeds.
        assertTrue(backend.markPaid(order.getString("pay_order_key_prepay_id", "")));
        // Pausing first makes the following resume a real return to the screen.
        c.pause();
        payResult(PayResp.ErrCode.ERR_OK);
        assertEquals("pay_status_success", order.getString("pay_order_key_pay_status", ""));
        c.resume();
        waitForToast("获得“限定探索券”*1");
        assertEquals("1", text(c.get().userPropCount));
        assertFalse(c.get().payPopup.isShowing());
        assertEquals("", order.getString("pay_order_key_prepay_id", ""));
    }

    @Test
    public void job12CancelledOrUnpaidOrderGivesNoProp() {
        ActivityController<ExploreActivity> c = explore();
        SharedPreferences order = orderStored(c.get());
        c.pause();
        payResult(PayResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("取消支付", toast());
        c.resume(); // nothing to check: the order stays pending
        assertEquals("pay_status_prepare", order.getString("pay_order_key_pay_status", ""));

        c.pause();
        payResult(PayResp.ErrCode.ERR_OK); // WeChat says paid, the server does not
        c.resume();
        // The server still holds the order as unpaid, so the check fails with an error toast and
        // no prop is added.
        waitForToast("[ECD42312]数据异常，请重试～");
        assertEquals("0", text(c.get().userPropCount));
    }
}
