/*
 * Drives LoginActivity under Robolectric through its status codes: the version check, optional and
 * forced updates, the APK download and installer hand-off, trial and WeChat login, auto-login from
 * a saved token, the agreement gate and the Back dialog. The tests pair codes with states: 106
 * means no update is offered, 104 an optional update, 105 a forced update, 112 a finished
 * download, 113 a failed download and 103 a bad version reply. 109 marks a sent WeChat auth
 * request and 110 a completed login. reach() launches the screen and waits for a status.
 * offerUpdate() swaps in a server that offers version 2 and points the jwz.server property at it,
 * so only activities launched afterwards see the update.
 */
package com.cydatra.jwz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.helper.LoginManager;
import app.util.AppViewUtils;
import b.d.a.provider.ProviderDirectory;
import com.cydatra.jwz.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import stub.Backend;

/** Jobs 2-7 (login screen, update, trial and WeChat login, Back) and LoginActivity's rules. */
public class LoginActivityTest extends AppTestBase {

    /** Replaces the test's stand-in by one offering version code 2 (1 optional, 2 forced). */
    private void offerUpdate(int type) throws Exception {
        backend.stop();
        backend = Backend.start(0, 2, type);
        System.setProperty("jwz.server", backend.url());
    }

    private static LoginActivity reach(int status) {
        LoginActivity a = launch(LoginActivity.class);
        waitFor(() -> a.loginStatus == status);
        return a;
    }

    private static int vis(View v) {
        return v.getVisibility();
    }

    @Test
    public void job2_noUpdateShowsLoginFormAndPrivacyTextOpensWebView() {
        LoginActivity a = reach(106);
        assertEquals(View.INVISIBLE, vis(a.verLayout));
        assertEquals(View.VISIBLE, vis(a.loginLayout));
        assertFalse(a.isFinishing());
        assertTrue(a.agreementTextView.getText().toString().contains("《用户协议与隐私条款》"));
        a.agreementTextView.performClick();
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(backend.url() + "/web/privacy.html", web.getStringExtra("webViewUrl"));
    }

    @Test
    public void job2_forcedUpdateShowsPanelWithoutSkip() throws Exception {
        offerUpdate(2);
        LoginActivity a = reach(105);
        assertEquals(View.VISIBLE, vis(a.verLayout));
        assertEquals(View.VISIBLE, vis(a.updateButton));
        assertEquals(View.INVISIBLE, vis(a.skipButton));
        assertEquals("发现更新 v2.0", a.titleView.getText().toString());
        assertTrue(a.newVerContentView.getText().toString().contains("新增图鉴"));
    }

    @Test
    public void job2_job3_optionalUpdateCanBeSkippedAndReopenedByTag() throws Exception {
        offerUpdate(1);
        LoginActivity a = reach(104);
        assertEquals(View.VISIBLE, vis(a.skipButton));
        assertEquals(View.VISIBLE, vis(a.updateButton));
        assertEquals(View.INVISIBLE, vis(a.newVerTagView));
        a.skipButton.performClick();
        assertEquals(View.INVISIBLE, vis(a.verLayout));
        assertEquals(View.VISIBLE, vis(a.newVerTagView));
        assertFalse(a.isFinishing());
        a.newVerTagView.performClick();
        assertEquals(View.VISIBLE, vis(a.verLayout));
        assertEquals(View.INVISIBLE, vis(a.newVerTagView));
    }

    /** providersDir is fixed when its class loads, in an earlier test; point external storage at it. */
    private File apkFile() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(ProviderDirectory.providersDir).getParent());
        // The download is saved under the hex MD5 of its URL with an .apk suffix.
        return new File(ProviderDirectory.providersDir, AppViewUtils.md5Hex(backend.url() + "/apk/jwz-2.apk") + ".apk");
    }

    private void assertInstallerGets(LoginActivity a, File apk) {
        // The installer is opened with ACTION_VIEW on a content URI from the app's provider and
        // the APK MIME type, and the button then reads install.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.cydatra.jwz.provider/providers/" + apk.getName(), view.getData().toString());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals("安装", a.updateButton.getText().toString());
    }

    @Test
    public void job4_updateButtonDownloadsApkWithProgressAndOpensInstaller() throws Exception {
        offerUpdate(2);
        LoginActivity a = reach(105);
        File apk = apkFile();
        List<String> texts = new ArrayList<>();
        // Records every text the button shows during the download, so the 100% progress text can
        // be found afterwards.
        a.updateButton.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int st, int c, int af) { }
            public void onTextChanged(CharSequence s, int st, int b, int c) { }
            public void afterTextChanged(Editable s) { texts.add(s.toString()); }
        });
        a.updateButton.performClick();
        waitFor(() -> a.loginStatus == 112);
        assertTrue(texts.toString(), texts.contains("100%"));
        assertEquals("下载完成，请操作更新～", toast());
        // The whole 16 KiB file must be on disk.
        assertEquals(16 * 1024, apk.length());
        assertInstallerGets(a, apk);
    }

    @Test
    public void job4_failedDownloadSaysSo() throws Exception {
        offerUpdate(1);
        LoginActivity a = reach(104);
        // With the server stopped the download fails, so the status is 113, the button goes back
        // to update and no installer is started.
        backend.stop();
        a.updateButton.performClick();
        waitForToast("无法下载，请检查网络或读写权限～");
        assertEquals(113, a.loginStatus);
        assertEquals("更新", a.updateButton.getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void rule_existingFullApkIsInstalledWithoutDownloadAPartialOneIsDownloadedAgain() throws Exception {
        offerUpdate(1);
        LoginActivity a = reach(104);
        File apk = apkFile();
        apk.getParentFile().mkdirs();
        // A full-size file marked with a first byte of 7 is put in place; the byte surviving shows
        // the file was installed as it was rather than downloaded over.
        byte[] full = new byte[16 * 1024];
        full[0] = 7;
        Files.write(apk.toPath(), full);
        a.updateButton.performClick();
        waitFor(() -> a.loginStatus == 112);
        assertEquals(7, Files.readAllBytes(apk.toPath())[0]);
        assertInstallerGets(a, apk);

        Files.write(apk.toPath(), new byte[] {1}); // an interrupted download
        LoginActivity again = reach(104);
        // A one-byte file is not taken as complete, so this click downloads the full 16 KiB again.
        again.updateButton.performClick();
        waitFor(() -> again.loginStatus == 112);
        assertEquals(16 * 1024, apk.length());
        assertInstallerGets(again, apk);
    }

    @Test
    public void job5_trialLoginNeedsAgreementThenSavesTokenAndIsRestoredNextTime() {
        LoginActivity a = reach(106);
        // Trial login is refused until the agreement box is ticked, and the status stays at 106.
        a.freeLoginButton.performClick();
        assertEquals("请勾选用户协议与隐私条款", toast());
        assertEquals(106, a.loginStatus);
        a.agreementCheckBox.performClick();
        a.freeLoginButton.performClick();
        assertStarted(MainListActivity.class);
        assertTrue(a.isFinishing());
        // The trial token is kept under the free login mode.
        assertFalse(LoginManager.getInstance(app).getToken("sp_login_mode_free").isEmpty());

        // A fresh launch finds the saved token and logs in at once, marks trial login as last used
        // and ticks the agreement box.
        LoginActivity again = reach(106);
        assertStarted(MainListActivity.class);
        assertEquals("检测到已登录", toast());
        assertTrue(again.isFinishing());
        assertEquals(View.VISIBLE, vis(again.freeLoginLastUsedTag));
        assertTrue(again.agreementCheckBox.isChecked());
    }

    @Test
    public void job6_weChatLoginNeedsAppThenAuthReplyLogsInAndOpensMainList() {
        // A controller is kept so the activity can be paused and resumed after the auth reply.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        waitFor(() -> a.loginStatus == 106);
        a.agreementCheckBox.setChecked(true);
        a.wxLoginButton.performClick();
        assertEquals("没有安装微信客户端哦～", toast());
        assertEquals(106, a.loginStatus);

        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        // Once a package named com.tencent.mm exists, the tap sends an auth request and the status
        // becomes 109.
        shadowOf(app.getPackageManager()).installPackage(wx);
        a.wxLoginButton.performClick();
        assertEquals(109, a.loginStatus);

        WXEntryActivity entry = launch(WXEntryActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code-1";
        // The auth code is turned into a login asynchronously, so the test waits for the entry
        // activity to finish before it checks the token.
        entry.onResp(resp);
        waitFor(entry::isFinishing);
        assertFalse(LoginManager.getInstance(app).getToken("sp_login_mode_wx").isEmpty());

        // The completed login is picked up on resume, which moves the status to 110 and opens the
        // main list.
        c.pause().resume();
        assertEquals(110, a.loginStatus);
        assertEquals("微信登录成功", toast());
        assertStarted(MainListActivity.class);
    }

    @Test
    public void job6_cancelledAuthReplyOnlyToasts() {
        WXEntryActivity entry = launch(WXEntryActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        assertEquals("支付取消", toast());
        assertTrue(entry.isFinishing());
        assertEquals("", LoginManager.getInstance(app).getToken(""));
    }

    @Test
    public void job7_backAsksBeforeLeaving() {
        LoginActivity a = reach(106);
        // Back opens a confirm dialog instead of finishing, and its negative button is the one
        // that leaves.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("要退出吗？", shadowOf(d).getMessage().toString());
        assertFalse(a.isFinishing());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(a::isFinishing);
    }

    @Test
    public void rule_updateStatusTransitions() {
        LoginActivity a = reach(106);
        // updateStatus maps 102 to 106 with the version panel hidden, sets the install text for
        // 112, resets the button and hides skip for 105, and ignores an unknown code such as 999.
        a.updateStatus(102);
        assertEquals(106, a.loginStatus);
        assertEquals(View.INVISIBLE, vis(a.verLayout));
        a.updateStatus(112);
        assertEquals("安装", a.updateButton.getText().toString());
        a.updateStatus(105);
        assertEquals(105, a.loginStatus);
        assertEquals("更新", a.updateButton.getText().toString());
        assertEquals(View.INVISIBLE, vis(a.skipButton));
        a.updateStatus(999);
        assertEquals(105, a.loginStatus);
    }

    @Test
    public void rule_tryAutoLoginAcceptsOnly104_106_109WithUidAndToken() {
        LoginActivity a = reach(106);
        LoginManager m = LoginManager.getInstance(app);
        // An empty token fails, and so does status 105; with a uid and a token, statuses 104, 106
        // and 109 all succeed and move to 110 with the same success toast whatever the mode.
        m.saveLoginInfo("sp_login_mode_free", "u1", "", "", "n", "");
        assertFalse(a.tryAutoLogin());
        m.saveLoginInfo("sp_login_mode_free", "u1", "t1", "", "n", "");
        a.loginStatus = 105;
        assertFalse(a.tryAutoLogin());
        for (int status : new int[] {104, 106, 109}) {
            a.loginStatus = status;
            assertTrue("status " + status, a.tryAutoLogin());
        }
        assertEquals(110, a.loginStatus);
        assertEquals("微信登录成功", toast());
    }

    @Test
    public void rule_agreementGateAndLastUsedTag() {
        LoginActivity a = reach(106);
        a.wxLoginButton.performClick();
        assertEquals("请勾选用户协议与隐私条款", toast());
        assertEquals(106, a.loginStatus);
        // checkAgreementChecked returns true while the box is unticked, which is the case in which
        // login must be refused.
        assertTrue(a.checkAgreementChecked());
        a.agreementCheckBox.setChecked(true);
        assertFalse(a.checkAgreementChecked());

        String[] modes = {"sp_login_mode_free", "sp_login_mode_wx", "sp_login_mode_qq"};
        for (int i = 0; i < modes.length; i++) {
            app.getSharedPreferences("login_manager_last_login_mode_key", 0).edit()
                    .putString("sp_login_mode", modes[i]).commit();
            // Only create() is run, so the last-used tags come from onCreate; the qq mode shows
            // neither tag.
            LoginActivity b = Robolectric.buildActivity(LoginActivity.class).create().get();
            assertEquals(modes[i], i == 0 ? View.VISIBLE : View.INVISIBLE, vis(b.freeLoginLastUsedTag));
            assertEquals(modes[i], i == 1 ? View.VISIBLE : View.INVISIBLE, vis(b.wxLoginLastUsedTag));
        }
    }

    @Test
    public void rule_versionReplyNotJsonOrErrorCodeToastsAndStaysAt103() {
        // With the base URL under /web the version reply is not JSON, and under /other it carries
        // an error code; both cases toast and leave the status at 103.
        System.setProperty("jwz.server", backend.url() + "/web");
        LoginActivity a = launch(LoginActivity.class);
        waitForToast("[PSA32221]数据异常，请重试～");
        assertEquals(103, a.loginStatus);
        System.setProperty("jwz.server", backend.url() + "/other");
        LoginActivity b = launch(LoginActivity.class);
        waitForToast("[数据异常22]登录已失效，请重新登录");
        assertEquals(103, b.loginStatus);
        assertEquals(View.VISIBLE, vis(b.verLayout));
    }
}
