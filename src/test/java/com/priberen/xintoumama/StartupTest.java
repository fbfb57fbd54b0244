/*
 * Drives the app's launch path under Robolectric and checks helpers used around login. startUp
 * grants permissions, builds and focuses the startup screen, advances three seconds of looper time
 * and returns the Intent it started. The launch tests branch on the first-startup flag kept in
 * shared preferences. The remaining tests call the input checks, the date difference and the reply
 * parser directly.
 */
package com.priberen.xintoumama;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.priberen.xintoumama.activity.LoginActivity;
import com.priberen.xintoumama.activity.StartupPageActivity;
import com.priberen.xintoumama.activity.WelcomePageActivity;
import com.priberen.xintoumama.bean.VersionDetails;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.util.CommonUseUtil;
import com.priberen.xintoumama.util.DateUtil;
import com.priberen.xintoumama.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartupTest extends AppTestBase {

    private Intent startUp() {
        // The permissions are granted before the activity is built, so they are already held when
        // it is created.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity startup = Robolectric.buildActivity(StartupPageActivity.class).setup().windowFocusChanged(true).get();
        // Virtual time is advanced, not slept, so work posted with up to three seconds' delay
        // runs; by then the startup screen must have finished itself.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(startup.isFinishing());
        return nextStarted(startup);
    }

    @Test
    public void firstLaunchShowsTheGuideWhoseLastPageOpensLogin() {
        Intent next = startUp();
        // With fresh preferences the first-startup flag is unset, so the guide opens rather than
        // login.
        assertEquals(WelcomePageActivity.class.getName(), next.getComponent().getClassName());

        WelcomePageActivity guide = launch(WelcomePageActivity.class, next);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.mViewPager);
        // The pager jumps to its last page, and the looper is idled so the page change is handled
        // before the proceed button is clicked.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        click(guide, R.id.btnProceed);
        assertEquals(LoginActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
    }

    @Test
    public void laterLaunchWithoutTokenOpensLogin() {
        // Once the first startup is marked done the launch skips the guide, and with no login
        // stored it lands on login.
        SharedPreferencesUtil.setFirstStartUp(RuntimeEnvironment.getApplication());
        assertEquals(LoginActivity.class.getName(), startUp().getComponent().getClassName());
        assertFalse(SharedPreferencesUtil.isLogin(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aStartupLeftDuringTheWaitOpensNothing() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ActivityController<StartupPageActivity> left =
                Robolectric.buildActivity(StartupPageActivity.class).setup().windowFocusChanged(true);
        // The screen is torn down before its wait ends, so the later idle starts nothing and
        // nextStarted gives null.
        left.pause().stop().destroy();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextStarted(left.get()));
    }

    @Test
    public void inputRulesOfLoginAndRegister() {
        // 11 digits starting 13 pass; 10 digits or a leading 12 fail. Letters with digits at 8
        // characters pass; digits only or 4 characters fail. 4 digits pass as a code; a letter
        // fails.
        assertTrue(CommonUseUtil.isPhoneNumber("13800138000"));
        assertFalse(CommonUseUtil.isPhoneNumber("1380013800"));
        assertFalse(CommonUseUtil.isPhoneNumber("12800138000"));
        assertTrue(CommonUseUtil.isPassedWord("abc12345"));
        assertFalse(CommonUseUtil.isPassedWord("12345678"));
        assertFalse(CommonUseUtil.isPassedWord("ab12"));
        assertTrue(CommonUseUtil.isVerificationCode("0123"));
        assertFalse(CommonUseUtil.isVerificationCode("12a4"));
    }

    @Test
    public void serverTimeOffsetIsTheDifferenceInMilliseconds() {
        // The second time is subtracted from the first: 10:01:30 minus 10:00:00 is 90 s, i.e.
        // 90000 ms. Text that does not parse yields 0.
        assertEquals(90_000L, DateUtil.dateDiff("2026-01-01 10:01:30", "2026-01-01 10:00:00", "yyyy-MM-dd HH:mm:ss"));
        assertEquals(0L, DateUtil.dateDiff("not a date", "2026-01-01 10:00:00", "yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    public void parseGivesNullForAReplyItCannotRead() throws Exception {
        RequestManager manager = new RequestManager(null);
        // An IsStop array cannot fill the bean's boolean, so parseBean returns null instead of
        // throwing; a plain true parses.
        assertNull(manager.parseBean(new JSONObject("{\"IsStop\":[1]}"), VersionDetails.class));
        assertTrue(manager.parseBean(new JSONObject("{\"IsStop\":true}"), VersionDetails.class).IsStop);
    }
}
