/*
 * Drives whole account jobs in the real app under Robolectric against the in-process BackendServer
 * that AppTestBase starts: version check, login, registration with its contract page, forgotten
 * and changed password, and expired login. Helpers type into fields, tap views, read the latest
 * showing dialog and peek at the intent an activity queued. Tests then poll the main looper with
 * waitUntil until replies arrive, and assert on screens, on server.state() and on values saved
 * through SharedPreferencesUtil. Robolectric does not open started activities, so a test launches
 * the next screen itself from nextStarted and hands results back with receiveResult.
 */
package com.priberen.xintoumama;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.priberen.xintoumama.activity.ContractActivity;
import com.priberen.xintoumama.activity.HomeMainActivity;
import com.priberen.xintoumama.activity.LoginActivity;
import com.priberen.xintoumama.activity.PerfectIdentityInfoActivity;
import com.priberen.xintoumama.activity.RegisterActivity;
import com.priberen.xintoumama.activity.SecuritySettingActivity;
import com.priberen.xintoumama.activity.SetNewPasswordActivity;
import com.priberen.xintoumama.activity.SystemUpgradeActivity;
import com.priberen.xintoumama.activity.VerificationPhoneActivity;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.standin.Account;
import com.priberen.xintoumama.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Version check, login, register with its contract page, forgotten password, expired login. */
public class AccountJobsTest extends AppTestBase {
    /**
     * Phone of an account the server already holds; login(SEED) and server.state().account(SEED)
     * read it back.
     */
    private static final String SEED = "13800138000";
    /**
     * The SEED account's password on the server; the reset tests check whether the server still
     * holds it.
     */
    private static final String PASSWORD = "abc12345";
    /**
     * Phone with no account, so registration can create one and wrongCodesAreRefused can check
     * that it stays absent.
     */
    private static final String NEW_PHONE = "13900000001";



    /**
     * Only sets the text; focus listeners fire only when a test also calls requestFocus.
     */
    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The class the activity started last and has not been taken yet, or null. */
    private String peek(Activity a) {
        // Peeks instead of taking, so the intent stays queued for a later nextStarted call.
        Intent i = shadowOf(a).peekNextStartedActivity();
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }


    private String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or the latest one is no longer showing, so waitUntil can
        // poll until a dialog with the expected content appears.
        TextView v = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.tv_dialog_content);
        return v == null ? null : v.getText().toString();
    }

    private LoginActivity loginScreen() {
        // With the flag set, LoginActivity skips the version check that the version tests exercise
        // on purpose.
        AppController.versionChecked = true;
        return launch(LoginActivity.class, new Intent());
    }

    /** Types phone and password on the login screen and taps 登录. */
    private void submitLogin(LoginActivity a, String phone, String password) {
        type(a, R.id.ed_phone, phone);
        type(a, R.id.ed_passedWord, password);
        click(a, R.id.tv_login);
    }

    // ---- version check ----

    @Test
    public void versionCheckNetworkErrorThenRefreshFindsNoUpgradeAndHomeLoads() throws Exception {
        login(SEED);
        // A known non-small value is stored so the last assertion can tell it was replaced after
        // the refresh.
        SharedPreferencesUtil.SetServerNowTime(123456789L, app);
        String api = ApiConfig.apiBaseUrl;
        // Points the API at a loopback port where nothing answers, so the version request fails
        // and the network-error dialog shows.
        ApiConfig.apiBaseUrl = "http://127.0.0.1:1/api/";
        final HomeMainActivity a = launch(HomeMainActivity.class, new Intent());
        waitUntil(() -> "网络异常".equals(dialogText()));

        // The working base URL is restored before tapping refresh, so the retry reaches the
        // server.
        ApiConfig.apiBaseUrl = api;
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();   // 刷新
        // The name field fills from a later reply, so the wait also needs it non-empty, not just
        // the version flag.
        waitUntil(() -> AppController.versionChecked && text(a, R.id.tv_name).length() > 0);
        assertEquals("张伟", text(a, R.id.tv_name));
        assertTrue(Math.abs(SharedPreferencesUtil.GetServerNowTime(app)) < 5000);
    }

    @Test
    public void versionCheckStopOpensSystemUpgradeWhoseBackTwiceExits() throws Exception {
        // With stop set, the version check leads LoginActivity to queue SystemUpgradeActivity and
        // leaves versionChecked false.
        server.setStop(true);
        final LoginActivity login = launch(LoginActivity.class, new Intent());
        waitUntil(() -> SystemUpgradeActivity.class.getName().equals(peek(login)));
        assertFalse(AppController.versionChecked);

        // The upgrade screen is launched by hand from the intent LoginActivity queued.
        SystemUpgradeActivity upgrade = launch(SystemUpgradeActivity.class, nextStarted(login));
        upgrade.onBackPressed();
        assertFalse(upgrade.isFinishing());
        // The first back press leaves the screen open; the second finishes both it and the login
        // screen that started it.
        upgrade.onBackPressed();
        assertTrue(upgrade.isFinishing() && login.isFinishing());
    }

    @Test
    public void versionCheckUpgradeNeedsStorageThenDownloadsAndStartsInstaller() throws Exception {
        // 200000 bytes of one fixed value, so the downloaded file can be compared byte for byte.
        byte[] apk = new byte[200000];
        Arrays.fill(apk, (byte) 7);
        server.offerUpdate("9.9.9", "app-9.9.9.apk", apk);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // without the storage permission only the message shows
        launch(LoginActivity.class, new Intent());
        waitUntil(() -> dialogText() != null && dialogText().contains("存储权限"));
        assertEquals("true", SharedPreferencesUtil.getData(ApiConfig.permissionOkAction));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final LoginActivity login = launch(LoginActivity.class, new Intent());
        // Once the permission is granted, a fresh login screen shows the server's update
        // description; the confirm tap starts the download.
        waitUntil(() -> server.updateDescription().equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();   // 立即更新
        final ShadowActivity shadow = shadowOf(login);
        waitUntil(() -> shadow.peekNextStartedActivity() != null);

        // getNextStartedActivity takes the intent off the queue, unlike peek.
        Intent install = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.priberen.xintoumama.fileProvider", install.getData().getAuthority());
        File file = new File(AppController.appDir, "app-9.9.9.apk");
        // The file under AppController.appDir must hold exactly the served bytes.
        assertTrue(Arrays.equals(apk, Files.readAllBytes(file.toPath())));
        assertFalse(AppController.versionChecked);
    }

    // ---- login ----

    @Test
    public void loginSavesTokenAndOpensHome() throws Exception {
        final LoginActivity a = loginScreen();
        submitLogin(a, SEED, PASSWORD);
        waitUntil(() -> a.isFinishing());
        assertEquals(HomeMainActivity.class.getName(), peek(a));
        // The saved token must be the one the server issued for SEED.
        assertEquals(server.state().account(SEED).token, SharedPreferencesUtil.GetResult_AuthToken(app));
        assertTrue(SharedPreferencesUtil.GetIdentitystate(app));
    }

    @Test
    public void wrongPasswordAndLockedUserStayOnLogin() throws Exception {
        final LoginActivity a = loginScreen();
        submitLogin(a, SEED, "abc99999");
        // A wrong password shows this toast, not a dialog, and saves no login.
        waitUntil(() -> "网络不给力！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertFalse(SharedPreferencesUtil.isLogin(app));

        // Locking the account on the server makes even the right password fail, this time with a
        // dialog.
        server.state().account(SEED).locked = true;
        submitLogin(a, SEED, PASSWORD);
        waitUntil(() -> "用户被锁定".equals(dialogText()));
        assertFalse(a.isFinishing());
        assertFalse(SharedPreferencesUtil.isLogin(app));
    }

    // ---- register and contract page ----

    @Test
    public void registerCountsDownThenCreatesAccountAndContractPageIsServed() throws Exception {
        // A 2-second wait makes the countdown short: after one idled second the button reads the
        // 1-second label, and after the next it offers to resend.
        server.state().smsWaitSeconds = 2;
        final RegisterActivity a = launch(RegisterActivity.class, new Intent());

        // The contract link queues ContractActivity with a url extra built from webBaseUrl; the
        // test loads it in the WebView and also fetches it over HTTP.
        click(a, R.id.tv_contract);
        Intent contract = nextStarted(a);
        String url = contract.getStringExtra("url");
        assertEquals(ApiConfig.webBaseUrl + "/Contract/示例平台服务协议", url);
        WebView web = (WebView) launch(ContractActivity.class, contract).findViewById(R.id.mWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The path contains non-ASCII characters, so toURI().toASCIIString() percent-encodes them
        // before HttpURLConnection opens the URL.
        HttpURLConnection page = (HttpURLConnection) new URL(new URL(url).toURI().toASCIIString()).openConnection();
        assertEquals(200, page.getResponseCode());

        type(a, R.id.ed_phone, NEW_PHONE);
        // Focus must first land on the phone field, so that moving it to the password field counts
        // as leaving the phone.
        a.findViewById(R.id.ed_phone).requestFocus();
        type(a, R.id.ed_passedWord, PASSWORD);
        a.findViewById(R.id.ed_passedWord).requestFocus();   // leaving the phone asks the server
        click(a, R.id.tv_getVerificationCode);
        // Waits until the server has recorded a code and the button is disabled for the countdown.
        waitUntil(() -> server.state().lastCode(NEW_PHONE) != null && !a.findViewById(R.id.tv_getVerificationCode).isEnabled());
        // idleFor advances the main looper's clock, so the countdown runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1秒后重发", text(a, R.id.tv_getVerificationCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新发送", text(a, R.id.tv_getVerificationCode));

        type(a, R.id.ed_pVerificationCode, server.state().lastCode(NEW_PHONE));
        type(a, R.id.ed_recommend, "P100001");
        // lin_personal selects the personal user type, which the assertions below check as
        // userTypePerson.
        click(a, R.id.lin_personal);
        click(a, R.id.tv_register);
        waitUntil(() -> a.isFinishing());
        // A new account goes on to PerfectIdentityInfoActivity, not to the home screen.
        assertEquals(PerfectIdentityInfoActivity.class.getName(), peek(a));
        Account created = server.state().account(NEW_PHONE);
        assertEquals(ApiConfig.userTypePerson, created.userType);
        assertEquals("P100001", created.referrer);
        assertEquals(created.token, SharedPreferencesUtil.GetResult_AuthToken(app));
    }

    @Test
    public void takenPhoneBlocksCodeAndRegistration() throws Exception {
        final RegisterActivity a = launch(RegisterActivity.class, new Intent());
        type(a, R.id.ed_phone, SEED);
        a.findViewById(R.id.ed_phone).requestFocus();
        type(a, R.id.ed_passedWord, PASSWORD);
        a.findViewById(R.id.ed_passedWord).requestFocus();
        // Leaving the phone field asks the server, which reports the phone as taken in tv_hit.
        waitUntil(() -> "该手机号已注册".equals(text(a, R.id.tv_hit)));

        click(a, R.id.tv_getVerificationCode);
        // The code request and the registration both stop at this toast.
        assertEquals("该手机号已注册", toastText());
        type(a, R.id.ed_pVerificationCode, "1234");
        click(a, R.id.lin_personal);
        click(a, R.id.tv_register);
        assertEquals("该手机号已注册", toastText());
        // Idling first lets any queued request run, so the null lastCode shows that no code was
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.state().lastCode(SEED));
        assertFalse(a.isFinishing());
    }

    @Test
    public void malformedPhoneIsRefusedBeforeAnyRequest() throws Exception {
        LoginActivity login = loginScreen();
        submitLogin(login, "1380013800", PASSWORD);
        assertEquals("您输入的手机格式不正确", toastText());

        RegisterActivity register = launch(RegisterActivity.class, new Intent());
        type(register, R.id.ed_phone, "23800138000");
        register.findViewById(R.id.ed_phone).requestFocus();
        register.findViewById(R.id.ed_passedWord).requestFocus();
        assertEquals("你输入的手机号格式不正确", text(register, R.id.tv_hit));

        VerificationPhoneActivity verify = launch(VerificationPhoneActivity.class, new Intent());
        type(verify, R.id.ed_phone, "138001380001");
        click(verify, R.id.tv_getVerificationCode);
        assertEquals("您输入的手机格式不正确", toastText());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertTrue(server.state().codes.isEmpty());
    }

    // ---- forgot password ----

    /** Opens VerificationPhoneActivity by that button (login's 忘记密码 or 安全设置's 修改登录密码), waits for the image code, asks the SMS code. */
    private VerificationPhoneActivity verifyPhone(Activity from, int button, String phone) throws Exception {
        click(from, button);
        assertEquals(VerificationPhoneActivity.class.getName(), peek(from));
        final VerificationPhoneActivity v = launch(VerificationPhoneActivity.class, nextStarted(from));
        // The image code is stored under the cookie saved in preferences, so a non-null lookup
        // means the image request has completed.
        waitUntil(() -> server.state().imageCodeFor(SharedPreferencesUtil.GetResult_Cookie(app)) != null);
        type(v, R.id.ed_phone, phone);
        click(v, R.id.tv_getVerificationCode);
        // A disabled button means the SMS request succeeded and the countdown started.
        waitUntil(() -> !v.findViewById(R.id.tv_getVerificationCode).isEnabled());
        return v;
    }

    private String imageCode() {
        return server.state().imageCodeFor(SharedPreferencesUtil.GetResult_Cookie(app));
    }

    /** Taps 下一步 and opens the SetNewPasswordActivity it starts; types the new password twice and taps 确定. */
    private SetNewPasswordActivity setNewPassword(VerificationPhoneActivity v, String password) {
        click(v, R.id.tv_next);
        // Opened from the intent VerificationPhoneActivity queued, which carries the phone as the
        // mobile extra.
        SetNewPasswordActivity s = launch(SetNewPasswordActivity.class, nextStarted(v));
        type(s, R.id.ed_passedWord, password);
        type(s, R.id.ed_newPassedWord, password);
        click(s, R.id.tv_sure);
        return s;
    }

    @Test
    public void forgotPasswordResetsItAndOnlyTheNewOneLogsInThenAChangeWhileLoggedInEndsTheSession() throws Exception {
        server.state().smsWaitSeconds = 0;
        final LoginActivity login = loginScreen();
        final VerificationPhoneActivity v = verifyPhone(login, R.id.tv_forget, SEED);
        type(v, R.id.ed_imageCode, imageCode());
        type(v, R.id.ed_pVerificationCode, server.state().lastCode(SEED));
        final SetNewPasswordActivity s = setNewPassword(v, "new12345");
        Intent sent = s.getIntent();
        assertEquals(SEED, sent.getStringExtra("mobile"));
        waitUntil(() -> s.isFinishing());
        assertEquals("new12345", server.state().account(SEED).password);

        ShadowActivity shadow = shadowOf(s);
        // Result code 101 is what VerificationPhoneActivity gets back; after receiveResult it
        // finishes and queues nothing, so control returns to the login screen.
        assertEquals(101, shadow.getResultCode());
        shadowOf(v).receiveResult(sent, shadow.getResultCode(), shadow.getResultIntent());
        assertTrue(v.isFinishing());
        assertNull(peek(v));   // back to the login screen it came from

        // The old password now fails and only the new one logs in.
        submitLogin(login, SEED, PASSWORD);
        waitUntil(() -> "网络不给力！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        submitLogin(login, SEED, "new12345");
        waitUntil(() -> login.isFinishing());
        assertEquals(HomeMainActivity.class.getName(), peek(login));

        // 安全设置 → 修改登录密码: the server ends the session, so the token goes and login opens
        final VerificationPhoneActivity change = verifyPhone(launch(SecuritySettingActivity.class, new Intent()),
                R.id.rel_loginPassword, SEED);
        type(change, R.id.ed_imageCode, imageCode());
        type(change, R.id.ed_pVerificationCode, server.state().lastCode(SEED));
        final SetNewPasswordActivity s2 = setNewPassword(change, PASSWORD);
        waitUntil(() -> s2.isFinishing());
        // Handing the result back is what makes VerificationPhoneActivity queue LoginActivity in
        // this logged-in case.
        shadowOf(change).receiveResult(s2.getIntent(), shadowOf(s2).getResultCode(), shadowOf(s2).getResultIntent());
        assertEquals(LoginActivity.class.getName(), peek(change));
        assertFalse(SharedPreferencesUtil.isLogin(app));
    }

    @Test
    public void wrongCodesAreRefused() throws Exception {
        // registration with a wrong SMS code: the server refuses, no account
        final RegisterActivity r = launch(RegisterActivity.class, new Intent());
        type(r, R.id.ed_phone, NEW_PHONE);
        type(r, R.id.ed_passedWord, PASSWORD);
        click(r, R.id.tv_getVerificationCode);
        waitUntil(() -> server.state().lastCode(NEW_PHONE) != null);
        // Picks a code that always differs from the real one: 1111 when the real code is 0000,
        // otherwise 0000.
        type(r, R.id.ed_pVerificationCode, server.state().lastCode(NEW_PHONE).equals("0000") ? "1111" : "0000");
        click(r, R.id.lin_businessmen);
        click(r, R.id.tv_register);
        // The server's refusal shows as this toast and creates no account.
        waitUntil(() -> "网络不给力！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.state().account(NEW_PHONE));
        assertFalse(r.isFinishing());

        // forgot password: a wrong image code stops at the first screen, a wrong SMS code at the second
        final VerificationPhoneActivity v = verifyPhone(loginScreen(), R.id.tv_forget, SEED);
        type(v, R.id.ed_imageCode, imageCode().equals("0000") ? "1111" : "0000");
        type(v, R.id.ed_pVerificationCode, server.state().lastCode(SEED));
        click(v, R.id.tv_next);
        // A wrong image code stops at this toast and queues no next screen.
        assertEquals("图形验证码错误", toastText());
        assertNull(peek(v));

        type(v, R.id.ed_imageCode, imageCode());
        type(v, R.id.ed_pVerificationCode, server.state().lastCode(SEED).equals("0000") ? "1111" : "0000");
        // With the right image code the second screen opens, but the wrong SMS code is reported in
        // its tv_hit and the server keeps PASSWORD.
        final SetNewPasswordActivity s = setNewPassword(v, "new12345");
        waitUntil(() -> "短信验证码错误".equals(text(s, R.id.tv_hit)));
        assertFalse(s.isFinishing());
        assertEquals(PASSWORD, server.state().account(SEED).password);
    }

    // ---- expired login ----

    @Test
    public void expiredLoginClearsTokenAndOpensLogin() throws Exception {
        login(SEED);
        // Dropping the token on the server makes the saved one invalid.
        server.state().dropToken(server.state().account(SEED));   // as after a logout elsewhere
        AppController.versionChecked = true;
        final HomeMainActivity a = launch(HomeMainActivity.class, new Intent());
        // The home screen's refused request clears the saved login and queues LoginActivity.
        waitUntil(() -> LoginActivity.class.getName().equals(peek(a)));
        assertFalse(SharedPreferencesUtil.isLogin(app));
    }
}
