/*
 * Robolectric tests of the home tab that log in, launch screens and follow the intents they start,
 * checking the seeded user, activities, shares, scans and permission handling against the test
 * server. `home` waits until both the user info and the activity list have loaded. `openRow` binds
 * a RecyclerView row by hand and clicks it, and `started` reads the next intent recorded by
 * ShadowActivity. `shareOf` reaches through private fields to the ShareHelper a ShareDialog holds,
 * and `fetch` performs a real HTTP GET against the server. `scan` drives CaptureActivity by typing
 * a code and feeds its result back to the home screen.
 */
package com.priberen.xintoumama;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.activity.CaptureActivity;
import com.priberen.xintoumama.activity.ActionDetailsActivity;
import com.priberen.xintoumama.activity.ActionDetailsListActivity;
import com.priberen.xintoumama.activity.ActionShareRuleActivity;
import com.priberen.xintoumama.activity.GiftExchangeDetailsActivity;
import com.priberen.xintoumama.activity.HomeMainActivity;
import com.priberen.xintoumama.activity.MonthlyRewardActivity;
import com.priberen.xintoumama.activity.PromotionInvitationActivity;
import com.priberen.xintoumama.activity.PromotionStatisticsActivity;
import com.priberen.xintoumama.activity.SingleDayRewardActivity;
import com.priberen.xintoumama.bean.ActionDetailsBean;
import com.priberen.xintoumama.bean.GiftExchangeDetailsBean;
import com.priberen.xintoumama.fragment.HomeMyFragment;
import com.priberen.xintoumama.fragment.HomePageFragment;
import com.priberen.xintoumama.manage.ShareHelper;
import com.priberen.xintoumama.ui.ShareDialog;
import com.priberen.xintoumama.util.SharedPreferencesUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: home page, all activities, activity details, promotion invitation, scanning. */
public class HomeJobsTest extends AppTestBase {
    /** Seed: 张伟, 合伙人, invited 3 people (P100001) and 1 merchant (M100001). */
    private static final String SEED = "13800138000";
    /** Seed: 赵敏, 商户 (identity 4). */
    private static final String MERCHANT = "13800138003";



    /** Logs in and opens the home tab, waiting for the user info and the activities. */
    private HomeMainActivity home(String phone) throws Exception {
        login(phone);
        final HomeMainActivity a = launch(HomeMainActivity.class, new Intent());
        // User info and activities load separately, so it waits for both: more than one adapter
        // item, since position 0 is the header, and a non-empty name.
        waitUntil(() -> rows(a).getAdapter().getItemCount() > 1 && text(a, R.id.tv_name).length() > 0);
        return a;
    }

    private RecyclerView rows(Activity a) {
        return (RecyclerView) a.findViewById(R.id.mRecyclerView);
    }

    /** Taps the home list's row at that adapter position (0 is the header); the intent it starts. */
    private Intent openRow(HomeMainActivity a, int position) {
        RecyclerView.Adapter adapter = rows(a).getAdapter();
        // Creates a holder of that position's view type and binds it without any layout pass; the
        // click then starts the row's screen with that row's extras.
        RecyclerView.ViewHolder row = adapter.createViewHolder(rows(a), adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        row.itemView.performClick();
        return nextStarted(a);
    }

    private String started(Activity a) {
        Intent i = nextStarted(a);
        // Null when nothing was started, so tests can also assert that a tap started nothing.
        return i == null ? null : i.getComponent().getClassName();
    }


    /** What the screen's ShareDialog (its field {@code field}) will share. */
    private ShareHelper shareOf(Activity a, String field) throws Exception {
        // getDeclaredField looks only at the activity's own class, so the field must be declared
        // there; the value it holds must be a ShareDialog, or `h.get` throws
        // IllegalArgumentException.
        Field f = a.getClass().getDeclaredField(field);
        f.setAccessible(true);
        Field h = ShareDialog.class.getDeclaredField("shareHelper");
        h.setAccessible(true);
        return (ShareHelper) h.get(f.get(a));
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A non-200 status fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        // The \A delimiter makes `next()` return the whole body as one token; an empty body would
        // make it throw NoSuchElementException.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    @After
    public void leaveTouchMode() {
        // One test turns touch mode on, and resetting it after every test keeps that setting from
        // carrying over to later tests.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    @Test
    public void homeShowsUserAndFiveActivitiesAndOpensScreens() throws Exception {
        HomeMainActivity a = home(SEED);
        assertEquals("张伟", text(a, R.id.tv_name));
        assertEquals("合伙人", text(a, R.id.tv_nameHit));
        assertEquals(1, SharedPreferencesUtil.GetUserIdentity(app));
        // page 1 of the stand-in holds six activities: the header and the first five are shown
        assertEquals(6, rows(a).getAdapter().getItemCount());

        // The buttons and screens arrays are paired by index: each click must start exactly the
        // screen at the same index.
        int[] buttons = {R.id.tv_today, R.id.tv_month, R.id.tv_No, R.id.img_share, R.id.img_extension, R.id.img_gift};
        Class<?>[] screens = {SingleDayRewardActivity.class, MonthlyRewardActivity.class, PromotionStatisticsActivity.class,
                ActionDetailsListActivity.class, PromotionInvitationActivity.class, GiftExchangeDetailsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(a, buttons[i]);
            assertEquals(screens[i].getName(), started(a));
        }

        // Position 5 is the fifth activity, since position 0 is the header; its extras carry id 5
        // and its name.
        Intent details = openRow(a, 5);
        assertEquals(ActionDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(5, details.getIntExtra("activity_id", 0));
        assertEquals("合伙人招募", details.getStringExtra("activity_name"));
    }

    @Test
    public void footerSwitchesTabsAndBackTwiceExits() throws Exception {
        HomeMainActivity a = home(SEED);
        click(a, R.id.lin_my);
        // Idling the main looper lets the fragment transaction run before the hidden states are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment homeTab = null, myTab = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomePageFragment) homeTab = f;
            if (f instanceof HomeMyFragment) myTab = f;
        }
        assertTrue(homeTab.isHidden());
        assertFalse(myTab.isHidden());
        click(a, R.id.lin_page);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(homeTab.isHidden());
        assertTrue(myTab.isHidden());
        a.setCurrentTab(HomeMainActivity.TAB_DEDUCTION);
        ImageView gift = (ImageView) a.findViewById(R.id.mFooterView).findViewById(R.id.img_gift);
        // getCreatedFromResId tells which resource the footer icon was built from, confirming that
        // the deduction tab switched it to the red gift image.
        assertEquals(R.drawable.home_2_red, shadowOf(gift.getDrawable()).getCreatedFromResId());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows the exit hint toast; the second press
        // within the hint's time finishes the activity.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void allActivitiesLoadPageByPageOnScroll() throws Exception {
        HomeMainActivity home = home(SEED);
        click(home, R.id.img_share);
        // a finger on the screen: no selection follows the data to the list's end
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        final ActionDetailsListActivity a = launch(ActionDetailsListActivity.class, nextStarted(home));
        final ListView list = (ListView) a.findViewById(R.id.mListView);
        // Seven items means six activity rows plus the loading footer.
        waitUntil(() -> list.getAdapter().getCount() == 7);   // page 1: six rows and the footer
        // Selecting position 6, the footer, brings the list's end into view, and that triggers
        // loading page 2.
        list.setSelection(6);
        // Nine items means all eight activities plus the footer, so page 2 added the last two.
        waitUntil(() -> list.getAdapter().getCount() == 9);   // page 2 appended: the last two of eight

        // Position 7 is the eighth activity, so the details screen opens with id 8.
        list.performItemClick(null, 7, 0);
        Intent details = nextStarted(a);
        assertEquals(ActionDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(8, details.getIntExtra("activity_id", 0));
        assertEquals("年终盛典", details.getStringExtra("activity_name"));
    }

    @Test
    public void activityDetailsShowRowsSaveImageAndShare() throws Exception {
        final ActionDetailsActivity a = launch(ActionDetailsActivity.class, openRow(home(SEED), 3));
        assertEquals("商户联盟计划", text(a, R.id.tv_barTitle));
        final ListView list = (ListView) a.findViewById(R.id.mListView);
        // The adapter is set only once the details have loaded, so its row count is read after
        // this wait.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(6, list.getAdapter().getCount());
        ActionDetailsBean reward = (ActionDetailsBean) list.getAdapter().getItem(2);
        assertEquals("奖励说明|商户每完成一笔抵扣，可获得抵扣金额2%的奖励。", reward.title + "|" + reward.content);
        // Item 1's image URL is opened directly, and the server must serve it as a PNG.
        HttpURLConnection qr = (HttpURLConnection) new URL(((ActionDetailsBean) list.getAdapter().getItem(1)).img).openConnection();
        assertEquals("image/png", qr.getContentType());

        // tapping the poster saves it to the gallery
        final View poster = list.getChildAt(0).findViewById(R.id.img);
        // The poster's bitmap is loaded asynchronously, so the tap waits until a drawable is set.
        waitUntil(() -> ((ImageView) poster).getDrawable() != null);
        poster.performClick();
        assertEquals("图片已保存到相册", toastText());
        // The saved file name combines the activity id 3 and the image index 0.
        assertTrue(new File(AppController.appDir, "xintouimages/activity_3_0.png").isFile());

        click(a, R.id.tv_barRight);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ShareHelper share = shareOf(a, "shareDialog");
        // The share URL is the server's base URL plus the activity id; fetching it confirms the
        // page carries the activity's title.
        assertEquals(server.baseUrl() + "/Share/Activity?id=3", share.getUrl());
        assertEquals("商户联盟计划", share.getTitle());
        assertTrue(fetch(share.getUrl()).contains("商户联盟计划"));
        sheet.findViewById(R.id.weixin).performClick();
        // Idling runs whatever the WeChat tap queued, and the sheet must still be showing
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sheet.isShowing());
    }

    @Test
    public void promotionInvitationCountsCodesSharesAndRules() throws Exception {
        // Locks the shared server state while adding the account; registering with code M100001
        // raises the merchant count from the seeded 1 to 2.
        synchronized (server.state()) {
            server.state().createAccount("13900139000", "abc12345", 2, "M100001");
        }
        HomeMainActivity home = home(SEED);
        click(home, R.id.img_extension);
        final PromotionInvitationActivity a = launch(PromotionInvitationActivity.class, nextStarted(home));
        // The counts arrive asynchronously, so it waits for the merchant count before reading the
        // four texts.
        waitUntil(() -> text(a, R.id.tv_businessNo).length() > 0);
        assertEquals("已邀请个人：3位", text(a, R.id.tv_personalNo));
        assertEquals("已邀请商家：2家", text(a, R.id.tv_businessNo));
        assertEquals("我的个人邀请码：P100001", text(a, R.id.tv_personalCode));
        assertEquals("我的商家邀请码：M100001", text(a, R.id.tv_businessCode));
        final ImageView qr = (ImageView) a.findViewById(R.id.img_businessQR);
        waitUntil(() -> qr.getDrawable() != null);

        click(a, R.id.tv_personalShare);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Both share buttons set the same helper field, so after the second click its URL carries
        // the merchant code instead of the personal one.
        assertEquals(server.baseUrl() + "/Share/Register?code=P100001", shareOf(a, "shareHelper").getUrl());
        click(a, R.id.tv_businessShare);
        assertEquals(server.baseUrl() + "/Share/Register?code=M100001", shareOf(a, "shareHelper").getUrl());

        click(a, R.id.fra_barRightImg);
        Intent rule = nextStarted(a);
        // TYPE 1 makes the rule screen load the rule page at /Rule/1.
        assertEquals(1, rule.getIntExtra("TYPE", 0));
        ActionShareRuleActivity r = launch(ActionShareRuleActivity.class, rule);
        String url = shadowOf((WebView) r.findViewById(R.id.mWebView)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/Rule/1", url);
        assertTrue(fetch(url).contains("推广规则"));
    }

    /** Types the code into the scanner started for a result, confirms it and hands the result back; the scan's intent. */
    private Intent scan(HomeMainActivity a, String code) {
        // The home screen must have started the scanner for a result, and this call takes that
        // request from Robolectric's queue.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        CaptureActivity c = launch(CaptureActivity.class, request);
        // Child 0 of the capture layout's root is used as the code's text field and child 1 as its
        // confirm button.
        ViewGroup screen = (ViewGroup) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) screen.getChildAt(0)).setText(code);
        screen.getChildAt(1).performClick();
        // Robolectric does not return results between activities by itself, so the scanner's
        // result is handed back to the home screen here.
        shadowOf(a).receiveResult(request, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        return request;
    }

    /** The first row of 礼品兑换's exchange (tab 0) or deduction (tab 1) list, once it holds that many rows. */
    private GiftExchangeDetailsBean firstGiftRow(int tab, int rows) throws Exception {
        // The tab extra picks which list opens, 0 for exchanges and 1 for deductions; rows is the
        // expected count once loaded.
        GiftExchangeDetailsActivity g = launch(GiftExchangeDetailsActivity.class, new Intent().putExtra("tab", tab));
        final ListView list = (ListView) g.findViewById(R.id.mListView);
        waitUntil(() -> list.getAdapter().getCount() == rows);
        return (GiftExchangeDetailsBean) list.getAdapter().getItem(0);
    }

    @Test
    public void scannedExchangeAndDeductionShowFirstInTheGiftDetails() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HomeMainActivity a = home(SEED);
        click(a, R.id.lin_exchange);
        // A scan started from the exchange entry is flagged as a physical exchange.
        assertTrue(scan(a, "EX3001").getBooleanExtra("isPhysicalExchange", false));
        waitUntil(() -> "兑换成功".equals(toastText()));
        // Five rows: the four seeded exchanges plus the new one, which shows first.
        GiftExchangeDetailsBean exchange = firstGiftRow(0, 5);
        assertEquals("EX3001|王芳|电热水壶|99.00|到店兑换", exchange.RedeemCode + "|" + exchange.MemberName + "|"
                + exchange.GiftName + "|" + exchange.GiftMoney + "|" + exchange.ExchangeType);

        // a merchant's deduction of the amount typed before the scan
        HomeMainActivity m = home(MERCHANT);
        assertEquals(4, SharedPreferencesUtil.GetUserIdentity(app));
        click(m, R.id.lin_gift);
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.ed_Amount)).setText("12.5");
        d.findViewById(R.id.tv_confirm).performClick();
        Intent deduction = scan(m, "DK4001");
        assertFalse(deduction.getBooleanExtra("isPhysicalExchange", true));
        // The amount travels to the scan as the typed string "12.5"; the deduction list then shows
        // it as 12.50.
        assertEquals("12.5", deduction.getStringExtra("DeductionAmount"));
        waitUntil(() -> "抵扣成功".equals(toastText()));
        // The merchant account has exactly one deduction row, the one just scanned.
        GiftExchangeDetailsBean row = firstGiftRow(1, 1);
        assertEquals("DK4001|陈静|12.50", row.RedeemCode + "|" + row.MemberName + "|" + row.DeductionAmount);
    }

    @Test
    public void usedCodeIsRefusedWithItsReasonAndAddsNoOrder() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Marks the code as used on the server before the scan, so the exchange is refused with
        // the reason 该码已使用.
        server.state().redeemCodes.get("EX3002").used = true;
        HomeMainActivity a = home(SEED);
        click(a, R.id.lin_exchange);
        scan(a, "EX3002");
        waitUntil(() -> "该码已使用".equals(toastText()));
        // The count stays at the seeded seven orders (four exchanges and three deductions), so the
        // refused scan added nothing.
        assertEquals(7, server.state().account(SEED).giftOrders.size());
    }

    @Test
    public void deductionAmountZeroOrNotANumberIsRefused() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HomeMainActivity a = home(MERCHANT);
        // Both zero and a non-number must be refused before any scan is started.
        for (String amount : new String[]{"0", "abc"}) {
            click(a, R.id.lin_gift);
            Dialog d = ShadowDialog.getLatestDialog();
            ((TextView) d.findViewById(R.id.ed_Amount)).setText(amount);
            d.findViewById(R.id.tv_confirm).performClick();
            assertEquals("抵扣金额输入错误", toastText());
            // Null means no scanner was started for a result.
            assertNull(shadowOf(a).getNextStartedActivityForResult());
            // Clears the toasts so that the next amount's check reads only its own message.
            ShadowToast.reset();
        }
    }

    @Test
    public void deniedCameraPermissionExplainsAndStartsNoScan() throws Exception {
        HomeMainActivity a = home(SEED);
        String[] camera = {Manifest.permission.CAMERA};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        click(a, R.id.lin_exchange);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // The camera permission is requested with request code 7, which the results below answer.
        assertEquals(7, asked.requestCode);

        // denied once: the reason, and 确定 asks again
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // With a rationale to show, a denial opens the explanation dialog, and its confirm button
        // asks for the permission again.
        a.onRequestPermissionsResult(7, camera, denied);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("我们需要获取相机权限才能进行扫描，请选择“允许”开启权限。",
                ((TextView) d.findViewById(R.id.tv_dialog_content)).getText().toString());
        d.findViewById(R.id.tv_dialog_confirm).performClick();
        // A new request object proves that confirming asked for the permission again.
        assertNotSame(asked, shadowOf(a).getLastRequestedPermission());

        // denied for good: the way to the settings
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // Without a rationale the denial counts as final, and the dialog's message leads toward
        // the settings instead.
        a.onRequestPermissionsResult(7, camera, denied);
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString();
        assertTrue(message.startsWith("由于APP无法获取相机权限，不能进行扫描"));
        // Drains every recorded intent; each must lack a component, so no scanner or other screen
        // was started.
        for (Intent i; (i = nextStarted(a)) != null; ) {   // only the permission requests
            assertNull(i.getComponent());
        }
    }
}
