/*
 * Robolectric tests for the reward and promotion statistics screens reached from the three header
 * buttons of the home page. fromHome logs in, taps a button, checks the started intent and
 * launches that screen with the same intent. The row and header helpers collect only VISIBLE
 * cells, so a hidden column shortens the list and shifts the later indices. Expected dates are
 * computed relative to today with Calendar, and pick turns the app's own date-dialog wheels. One
 * test points ApiConfig.apiBaseUrl at a stopped server to make a search fail, then restores it.
 */
package com.priberen.xintoumama;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.priberen.xintoumama.activity.HomeMainActivity;
import com.priberen.xintoumama.activity.MonthlyRewardActivity;
import com.priberen.xintoumama.activity.MyPromotionStatisticsActivity;
import com.priberen.xintoumama.activity.MyPromotionStatisticsPartnerActivity;
import com.priberen.xintoumama.activity.PromotionStatisticsActivity;
import com.priberen.xintoumama.activity.SingleDayRewardActivity;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.standin.Account;
import com.priberen.xintoumama.standin.BackendServer;
import com.priberen.xintoumama.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rewards and promotion statistics: the three buttons of the home page header and the screens behind them. */
public class RewardJobsTest extends AppTestBase {
    /** Seed: 张伟, 合伙人; first level 王芳 (合伙人), 李强 (代理), 赵敏 (商户), 刘洋 (会员). */
    private static final String SEED = "13800138000";
    /** Seed: 刘洋, 会员 (identity 0). */
    private static final String MEMBER = "13800138004";



    /** Logs in, opens the home page and taps the header button; returns the screen it opens. */
    private <T extends Activity> T fromHome(String phone, int button, Class<T> screen) throws Exception {
        login(phone);
        final HomeMainActivity home = launch(HomeMainActivity.class, new Intent());
        // Waiting for the user name makes sure the home page has loaded before the button is
        // tapped.
        waitUntil(() -> text(home, R.id.tv_name).length() > 0);
        click(home, button);
        Intent next = nextStarted(home);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Launching with the started intent carries its extras into the screen.
        return launch(screen, next);
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.mListView);
    }

    /** The shown texts of one table row. */
    static List<String> row(ListView list, int position) {
        // Every visible child is cast to TextView, so a row holding any other kind of visible view
        // would throw.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getVisibility() == View.VISIBLE) {
                cells.add(((TextView) row.getChildAt(i)).getText().toString());
            }
        }
        return cells;
    }

    /** The shown texts of the header row. */
    static List<String> header(Activity a) {
        // The header row has the same layout as the table rows, so the same visibility filter
        // applies.
        ViewGroup header = (ViewGroup) a.findViewById(R.id.lin_add);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < header.getChildCount(); i++) {
            if (header.getChildAt(i).getVisibility() == View.VISIBLE) {
                cells.add(((TextView) header.getChildAt(i)).getText().toString());
            }
        }
        return cells;
    }

    /** Waits until the latest dialog (the loading dialog of the request just sent) closes. */
    private void settle() throws Exception {
        // The dialog is captured before the wait, so settle must run right after a request that
        // shows a loading dialog; otherwise it waits on whichever dialog was shown last.
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
    }

    /**
     * Calendar.add rolls over month and year boundaries: an offset of -1 on the first day of a
     * month gives the last day of the previous month.
     */
    static String day(int offset, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /** Taps a date field and turns the wheels of the DatePickerDialog to the day {@code offset} days from today. */
    private void pick(Activity a, int field, int offset) {
        click(a, field);
        Dialog d = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        ((NumberPicker) d.findViewById(R.id.np_year)).setValue(c.get(Calendar.YEAR));
        NumberPicker month = (NumberPicker) d.findViewById(R.id.np_month);
        // The month wheel counts from 1, while Calendar.MONTH counts from 0, so January (0) is set
        // as 1.
        month.setValue(c.get(Calendar.MONTH) + 1);
        // setValue does not call the change listener, so the test calls it by hand with the new
        // value. The day wheel is set after this call, so any change the listener makes to that
        // wheel happens first.
        shadowOf(month).getOnValueChangeListener().onValueChange(month, 0, month.getValue());
        ((NumberPicker) d.findViewById(R.id.np_day)).setValue(c.get(Calendar.DAY_OF_MONTH));
        d.findViewById(R.id.tv_picker_confirm).performClick();
        // Confirming must close the picker before the next field is tapped.
        assertFalse(d.isShowing());
    }

    @Test
    public void singleDayRewardShowsThePartnerRowsNewestFirst() throws Exception {
        final SingleDayRewardActivity a = fromHome(SEED, R.id.tv_today, SingleDayRewardActivity.class);
        assertEquals("单日奖励", text(a, R.id.tv_barTitle));
        // The seeded account has 12 single-day rows in the first tab.
        waitUntil(() -> list(a).getAdapter().getCount() == 12);
        assertEquals(Arrays.asList("日期", "注册人数", "首投人数", "奖励金额"), header(a));
        List<String> today = row(list(a), 0);
        assertEquals(day(0, "yyyy/MM/dd"), today.get(0));
        assertEquals("2", today.get(1));
        assertEquals("20.00", today.get(3));
        assertEquals(day(-1, "yyyy/MM/dd"), row(list(a), 1).get(0));
        assertEquals("45.00", row(list(a), 1).get(3));
        // 合伙人 sees the third tab
        assertTrue(a.findViewById(R.id.fra_tab2).isShown());
    }

    @Test
    public void singleDayRewardTabSwitchReplacesTheRows() throws Exception {
        login(SEED);
        // Identity 1 is stored directly, because this test opens the screen without the home page.
        SharedPreferencesUtil.SetUserIdentity(1, app);
        final SingleDayRewardActivity a = launch(SingleDayRewardActivity.class, new Intent());
        waitUntil(() -> list(a).getAdapter().getCount() == 12);

        click(a, R.id.fra_tab1);
        // Each tab click replaces the rows, so the test waits for the new count rather than for
        // any change.
        waitUntil(() -> list(a).getAdapter().getCount() == 5);
        assertEquals(day(-1, "yyyy/MM/dd"), row(list(a), 0).get(0));
        assertEquals("20.00", row(list(a), 0).get(3));
        assertEquals(day(-64, "yyyy/MM/dd"), row(list(a), 4).get(0));

        click(a, R.id.fra_tab2);
        waitUntil(() -> list(a).getAdapter().getCount() == 4);
        assertEquals(day(-3, "yyyy/MM/dd"), row(list(a), 0).get(0));
        assertEquals(day(-92, "yyyy/MM/dd"), row(list(a), 3).get(0));
    }

    @Test
    public void singleDayRewardHidesTheThirdTabForAMember() throws Exception {
        final SingleDayRewardActivity a = fromHome(MEMBER, R.id.tv_today, SingleDayRewardActivity.class);
        // Login stored identity 0 for the member, which hides the third tab.
        assertEquals(0, SharedPreferencesUtil.GetUserIdentity(app));
        assertEquals(View.GONE, a.findViewById(R.id.fra_tab2).getVisibility());
        assertTrue(a.findViewById(R.id.fra_tab1).isShown());
    }

    @Test
    public void monthlyRewardShowsEveryMonthThenOnlyTheChosenOne() throws Exception {
        final MonthlyRewardActivity a = fromHome(SEED, R.id.tv_month, MonthlyRewardActivity.class);
        // without a range: one row per month that has records, newest first
        List<String> months = new ArrayList<>();
        // The register count and reward total are summed only for rows in the current month, to
        // match the single row that the search below returns.
        int register = 0;
        double reward = 0;
        String thisMonth = day(0, "yyyy/MM");
        // The months are listed in the order of the server's records, which the expectation takes
        // to be newest first.
        for (Account.RewardRow r : server.state().account(SEED).rewards) {
            String m = r.date.substring(0, 4) + "/" + r.date.substring(5, 7);
            if (!months.contains(m)) months.add(m);
            if (m.equals(thisMonth)) {
                register += r.register;
                reward += r.amount;
            }
        }
        final int all = months.size();
        waitUntil(() -> list(a).getAdapter().getCount() == all);
        assertEquals(thisMonth, row(list(a), 0).get(0));
        // The monthly table shows seven visible header cells.
        assertEquals(7, header(a).size());

        // the range of this month alone leaves the earlier months out
        pick(a, R.id.tv_startTime, 0);
        pick(a, R.id.tv_endTime, 0);
        assertEquals(thisMonth, text(a, R.id.tv_startTime));
        assertEquals(thisMonth, text(a, R.id.tv_endTime));
        click(a, R.id.tv_search);
        waitUntil(() -> list(a).getAdapter().getCount() == 1);
        List<String> cells = row(list(a), 0);
        assertEquals(thisMonth, cells.get(0));
        assertEquals(String.valueOf(register), cells.get(1));
        // DecimalFormat "#,##0.00" groups thousands and keeps two decimals: 1234.5 becomes
        // "1,234.50".
        assertEquals(new DecimalFormat("#,##0.00").format(reward), cells.get(3));

        // a range lost on the network is asked again by the same search
        BackendServer down = BackendServer.start(0);
        down.stop();
        ApiConfig.apiBaseUrl = down.apiBaseUrl();
        pick(a, R.id.tv_startTime, -40);
        click(a, R.id.tv_search);
        waitUntil(() -> "网络不给力！".equals(ShadowToast.getTextOfLatestToast()));
        // A failed search leaves the list empty.
        assertEquals(0, list(a).getAdapter().getCount());
        ApiConfig.apiBaseUrl = server.apiBaseUrl();
        // Once the URL is restored, the same range is searched again with no new pick.
        click(a, R.id.tv_search);
        waitUntil(() -> list(a).getAdapter().getCount() > 0);
    }

    @Test
    public void promotionStatisticsCountsTheChosenRangeAndOpensTheDetails() throws Exception {
        final PromotionStatisticsActivity a = fromHome(SEED, R.id.tv_No, PromotionStatisticsActivity.class);
        // The end date defaults to today, and settle waits for the first request to finish.
        assertEquals(day(0, "yyyy/MM/dd"), text(a, R.id.tv_endTime));
        settle();
        // the last 12 days: 赵敏 and 刘洋 in the first level (李强 and 王芳 registered earlier), 孙丽 and 周杰 in the second
        pick(a, R.id.tv_startTime, -12);
        pick(a, R.id.tv_endTime, 0);
        click(a, R.id.tv_search);
        settle();
        int[][] rows = {{R.id.tv_10, R.id.tv_11, R.id.tv_12, R.id.tv_13, R.id.tv_14},
                {R.id.tv_20, R.id.tv_21, R.id.tv_22, R.id.tv_23, R.id.tv_24},
                {R.id.tv_30, R.id.tv_31, R.id.tv_32, R.id.tv_33, R.id.tv_34}};
        // Each of the three rows holds five columns, and the third row is the sum of the first
        // two: 2+2=4, 2+1=3, 0+0=0, 0+0=0 and 1+1=2.
        String[][] counts = {{"2", "2", "0", "0", "1"}, {"2", "1", "0", "0", "1"}, {"4", "3", "0", "0", "2"}};
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 5; c++) {
                assertEquals("row " + r + " column " + c, counts[r][c], text(a, rows[r][c]));
            }
        }

        click(a, R.id.rel_myPromotion);
        assertEquals(MyPromotionStatisticsActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        int[] entries = {R.id.rel_myFrePromotion, R.id.rel_agent, R.id.rel_business};
        // The index into entries is the "type" extra each entry passes: 0, 1 or 2.
        for (int type = 0; type < 3; type++) {
            click(a, entries[type]);
            Intent i = nextStarted(a);
            assertEquals(MyPromotionStatisticsPartnerActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(type, i.getIntExtra("type", -1));
        }
    }

    @Test
    public void promotionStatisticsHidesThePartnerColumnForAMember() throws Exception {
        final PromotionStatisticsActivity a = fromHome(MEMBER, R.id.tv_No, PromotionStatisticsActivity.class);
        // A member loses both the partner entry and the partner column tv_02, while the agent
        // entry stays.
        assertEquals(View.GONE, a.findViewById(R.id.rel_myFrePromotion).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_02).getVisibility());
        assertTrue(a.findViewById(R.id.rel_agent).isShown());
    }

    @Test
    public void myPromotionListsTheFirstLevelNewestFirst() throws Exception {
        login(SEED);
        final MyPromotionStatisticsActivity a = launch(MyPromotionStatisticsActivity.class, new Intent());
        assertEquals("我的推广统计", text(a, R.id.tv_barTitle));
        waitUntil(() -> list(a).getAdapter().getCount() == 4);
        // Row 0 is the most recent first-level invitee, with six visible cells.
        assertEquals(Arrays.asList("刘洋", "13800138004", day(-3, "yyyy/MM/dd"), "1,000.00", day(-1, "yyyy/MM/dd"), "会员"),
                row(list(a), 0));
        assertEquals("王芳", row(list(a), 3).get(0));
    }

    @Test
    public void partnerStatisticsShowsBothLevelsOfPartners() throws Exception {
        // One second-level account is made a partner before login, so the second tab has a row to
        // show.
        synchronized (server.state()) {
            server.state().account("13800138005").userIdentity = 1;   // 陈静, invited by 王芳, made a partner
        }
        login(SEED);
        final MyPromotionStatisticsPartnerActivity a = launch(MyPromotionStatisticsPartnerActivity.class,
                new Intent().putExtra("type", 0));
        assertEquals("我的合伙人统计", text(a, R.id.tv_barTitle));
        // Only one first-level partner exists in the seed.
        waitUntil(() -> list(a).getAdapter().getCount() == 1);
        assertEquals(7, header(a).size());
        List<String> wang = row(list(a), 0);
        // 王芳 invited 陈静 (合伙人) and 孙丽 (商户)
        assertEquals(Arrays.asList("王芳", "13800138001", "2"), wang.subList(0, 3));
        // subList(4, 7) skips index 3, the column the test does not check.
        assertEquals(Arrays.asList("1", "0", "1"), wang.subList(4, 7));

        // the second level's partner replaces the first level's row, with the recommender last
        click(a, R.id.fra_tab1);
        // The header grows to eight cells as soon as the tab is clicked, before the request
        // settles.
        assertEquals(8, header(a).size());
        assertEquals("推荐人", header(a).get(7));
        settle();
        assertEquals(1, list(a).getAdapter().getCount());
        List<String> chen = row(list(a), 0);
        assertEquals(Arrays.asList("陈静", "13800138005"), chen.subList(0, 2));
        assertEquals("王芳", chen.get(7));
    }

    @Test
    public void agentStatisticsHasOneTabWithTheFirstLevelAgents() throws Exception {
        login(SEED);
        final MyPromotionStatisticsPartnerActivity a = launch(MyPromotionStatisticsPartnerActivity.class,
                new Intent().putExtra("type", 1));
        assertEquals("我的代理统计", text(a, R.id.tv_barTitle));
        // Type 1 hides the second tab, leaving only the first-level agents.
        assertEquals(View.GONE, a.findViewById(R.id.fra_secondTab).getVisibility());
        waitUntil(() -> list(a).getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("李强", "13800138002"), row(list(a), 0).subList(0, 2));
    }
}
