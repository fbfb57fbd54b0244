/*
 * Robolectric tests that drive the "my" tab of the home screen and the screens it opens against a
 * running backend, checking both the rendered texts and the intents each tap starts. Each test
 * logs in a seeded account, launches activities and polls with waitUntil, because replies arrive
 * on other threads. Some tests change the server's account state inside a block synchronized on
 * server.state() and then reload the tab, so the app fetches that state again. After each reload
 * the test checks the bank-card and trade-password flags the app keeps in shared preferences. The
 * expected withdrawal groups are recomputed from the server's own records rather than written out.
 */
package com.priberen.xintoumama;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.priberen.xintoumama.activity.AddBankCardActivity;
import com.priberen.xintoumama.activity.CapitalRecordActivity;
import com.priberen.xintoumama.activity.CashWithdrawalActivity;
import com.priberen.xintoumama.activity.CashWithdrawalRecordActivity;
import com.priberen.xintoumama.activity.HomeMainActivity;
import com.priberen.xintoumama.activity.LoginActivity;
import com.priberen.xintoumama.activity.MyBankCardActivity;
import com.priberen.xintoumama.activity.PasswordVerificationActivity;
import com.priberen.xintoumama.activity.SecuritySettingActivity;
import com.priberen.xintoumama.activity.SetDealPasswordActivity;
import com.priberen.xintoumama.activity.UserInformationActivity;
import com.priberen.xintoumama.activity.VerificationPhoneActivity;
import com.priberen.xintoumama.standin.Account;
import com.priberen.xintoumama.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The "my" tab and its own screens: records, security settings, personal information, logout. */
public class MyTabTest extends AppTestBase {
    /** Seed: 张伟, 3560.00 received, 1280.50 available, two cards, trade password, five withdrawals. */
    private static final String RICH = "13800138000";
    /** Seed: 赵敏, a merchant (赵记便利店). */
    private static final String MERCHANT = "13800138003";



    /** Opens the home screen and switches to the "my" tab, waiting for its amounts. */
    private HomeMainActivity myTab() throws Exception {
        // The tab's amount views exist only after the click, so the wait first checks for null. It
        // then waits for the available amount to leave "0.00元", so callers need a login whose
        // available amount is not zero.
        final HomeMainActivity a = launch(HomeMainActivity.class, new Intent());
        click(a, R.id.lin_my);
        waitUntil(() -> a.findViewById(R.id.tv_canUse) != null && !text(a, R.id.tv_canUse).equals("0.00元"));
        return a;
    }

    /** Leaves the tab and comes back, which reloads it. */
    private void reopenTab(HomeMainActivity a) {
        // Switching to the page tab and back makes the tab load again, which the tests need after
        // they change the server's state.
        click(a, R.id.lin_page);
        click(a, R.id.lin_my);
    }

    /**
     * Returns the class name of the next intent the activity started, or null when none was
     * queued, so comparing it with an expected name fails the assertion instead of throwing.
     */
    private String started(Activity a) {
        Intent i = nextStarted(a);
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The two texts of a label/value or record row, joined with "|". */
    private static String row(View v, int... ids) {
        // A bar goes before every text except the first: texts "x" and "y" give "x|y", and a
        // single id gives its text alone, which is how dialog button labels are read. If the first
        // text is empty, the next one gets no bar.
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(s.length() == 0 ? "" : "|").append(((TextView) v.findViewById(id)).getText());
        }
        return s.toString();
    }

    @Test
    public void tabShowsAmountsOpensRowsAndGatesTheWithdrawal() throws Exception {
        final Account acc = login(RICH);
        HomeMainActivity a = myTab();
        assertEquals("3,560.00元", text(a, R.id.tv_haveGet));
        assertEquals("1,280.50元", text(a, R.id.tv_canUse));
        // Both flags are true here, so the withdrawal row opens the withdrawal screen directly
        // below.
        assertTrue(SharedPreferencesUtil.GetBankStatus(app) && SharedPreferencesUtil.GetPaypwdStatus(app));

        int[] rows = {R.id.tv_withdrawal, R.id.rel_capital, R.id.rel_bank, R.id.rel_withdrawalRecord, R.id.rel_securitySet,
                R.id.rel_myInfo};
        Class<?>[] screens = {CashWithdrawalActivity.class, CapitalRecordActivity.class, MyBankCardActivity.class,
                CashWithdrawalRecordActivity.class, SecuritySettingActivity.class, UserInformationActivity.class};
        // Rows and screens pair by index, and each click must queue exactly the matching activity.
        for (int i = 0; i < rows.length; i++) {
            click(a, rows[i]);
            assertEquals(screens[i].getName(), started(a));
        }
        // The download row starts an ACTION_VIEW intent for a web address instead of an activity.
        click(a, R.id.rel_download);
        Intent download = nextStarted(a);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://www.baidu.com", download.getDataString());

        // no card (nor trade password): a card is asked for first
        Account.Card card;
        // The server answers on its own threads, so its account state is changed only while
        // holding the server.state() lock.
        synchronized (server.state()) {
            // The first card is kept so it can be put back for the second case.
            card = acc.cards.get(0);
            acc.cards.clear();
            acc.tradePassword = null;
        }
        reopenTab(a);
        // The reload is asynchronous, so the test waits for the card flag. The password flag is
        // then read at once, which assumes the same reply clears both flags.
        waitUntil(() -> !SharedPreferencesUtil.GetBankStatus(app));
        assertFalse(SharedPreferencesUtil.GetPaypwdStatus(app));
        // With no card, the dialog's confirm button offers to add one. Confirming passes
        // isFromHomeMy and closes the dialog.
        click(a, R.id.tv_withdrawal);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("添加银行卡", row(dialog.getWindow().getDecorView(), R.id.tv_dialog_confirm));
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        Intent add = nextStarted(a);
        assertEquals(AddBankCardActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("isFromHomeMy", false));
        assertFalse(dialog.isShowing());

        // a card but no trade password: the password is asked for
        synchronized (server.state()) {
            // Only the card is restored; the trade password stays null, so the dialog now asks for
            // a password.
            acc.cards.add(card);
        }
        reopenTab(a);
        waitUntil(() -> SharedPreferencesUtil.GetBankStatus(app));
        click(a, R.id.tv_withdrawal);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("设置交易密码", row(dialog.getWindow().getDecorView(), R.id.tv_dialog_confirm));
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        Intent set = nextStarted(a);
        assertEquals(SetDealPasswordActivity.class.getName(), set.getComponent().getClassName());
        assertTrue(set.getBooleanExtra("isFromHomeMy", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void logoutDropsTheTokenAndOpensLogin() throws Exception {
        final Account acc = login(RICH);
        // The token is kept so the test can check after logout that the server no longer knows it.
        String token = SharedPreferencesUtil.GetResult_AuthToken(app);
        final HomeMainActivity a = myTab();
        click(a, R.id.tv_toOut);
        // Logout finishes the home activity asynchronously.
        waitUntil(a::isFinishing);
        assertEquals("", SharedPreferencesUtil.GetResult_AuthToken(app));
        assertEquals(LoginActivity.class.getName(), started(a));
        // The server must drop both its token lookup and the account's own token field.
        synchronized (server.state()) {
            assertNull(server.state().byToken(token));
            assertNull(acc.token);
        }
    }

    @Test
    public void withdrawalRecordsGroupedByMonthNewestFirst() throws Exception {
        Account acc = login(RICH);
        // the expected groups, from the server's own records: "yyyy年M月" in order of the newest record
        List<String> months = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        // Sorting a copy leaves the server's list in its own order.
        List<Account.Withdrawal> list = new ArrayList<>(acc.withdrawals);
        // Dates are compared as strings, newest first; this orders them by time because the year
        // and month sit at fixed positions at the front, as the substrings below assume.
        list.sort((x, y) -> y.date.compareTo(x.date));
        for (Account.Withdrawal w : list) {
            // Characters 0–3 give the year and 5–6 the month. parseInt drops a leading zero, so
            // month "03" becomes "3月".
            String m = w.date.substring(0, 4) + "年" + Integer.parseInt(w.date.substring(5, 7)) + "月";
            // Groups come out in order of first appearance, so the newest record's month is group
            // 0.
            if (!months.contains(m)) {
                months.add(m);
                counts.add(0);
            }
            counts.set(months.indexOf(m), counts.get(months.indexOf(m)) + 1);
        }

        CashWithdrawalRecordActivity r = launch(CashWithdrawalRecordActivity.class, new Intent());
        final ExpandableListView view = (ExpandableListView) r.findViewById(R.id.mExpandableListView);
        // The adapter is set only when the reply arrives.
        waitUntil(() -> view.getExpandableListAdapter() != null);
        ExpandableListAdapter groups = view.getExpandableListAdapter();
        assertEquals(months.size(), groups.getGroupCount());
        for (int g = 0; g < months.size(); g++) {
            assertEquals(months.get(g), groups.getGroup(g));
            assertEquals((int) counts.get(g), groups.getChildrenCount(g));
            // Every group is expected to be expanded without any tap.
            assertTrue(view.isGroupExpanded(g));
        }
        int[] cols = {R.id.tv_amount, R.id.tv_time, R.id.tv_state};
        // The first child of the first group is the newest record, still pending. substring(0, 16)
        // cuts the time down to minutes.
        assertEquals("300.00元|" + list.get(0).date.substring(0, 16) + "|待审核",
                row(groups.getChildView(0, 0, false, null, view), cols));
        int last = months.size() - 1;
        // The last child of the last group is the oldest record, the fifth of the five sorted
        // withdrawals, with a completed status.
        assertEquals("1,000.00元|" + list.get(4).date.substring(0, 16) + "|提现成功",
                row(groups.getChildView(last, counts.get(last) - 1, true, null, view), cols));
    }

    @Test
    public void capitalRecordsListedNewestFirstWithRedeemCodes() throws Exception {
        Account acc = login(RICH);
        CapitalRecordActivity c = launch(CapitalRecordActivity.class, new Intent());
        final ListView list = (ListView) c.findViewById(R.id.mListView);
        // Six capital records are expected from the seed.
        waitUntil(() -> list.getAdapter().getCount() == 6);
        int[] cols = {R.id.tv_Title0, R.id.tv_Title1, R.id.tv_Title2};

        // A null convertView makes the adapter inflate a fresh row.
        View income = list.getAdapter().getView(0, null, list);
        assertEquals("收入|+45.00元|" + acc.capitalRecords.get(0).date.substring(0, 16), row(income, cols));
        // An income row shows its redeem-code line, while the withdrawal row below hides it with
        // GONE.
        assertEquals(View.VISIBLE, income.findViewById(R.id.tv_Title3).getVisibility());
        assertEquals("兑换码：RC20240001", row(income, R.id.tv_Title3));

        View withdrawal = list.getAdapter().getView(1, null, list);
        assertEquals("支出|-300.00元|" + acc.capitalRecords.get(1).date.substring(0, 16), row(withdrawal, cols));
        assertEquals(View.GONE, withdrawal.findViewById(R.id.tv_Title3).getVisibility());
    }

    @Test
    public void securitySettingsOpenLoginAndTradePasswordFlows() {
        login(RICH);
        // The flag is forced false so the screen starts with the "set" label, whatever the seeded
        // account holds.
        SharedPreferencesUtil.SetPaypwdStatus(false, app);
        // The activity is built through a controller rather than launch, so the test can pause and
        // resume it later.
        ActivityController<SecuritySettingActivity> controller = Robolectric.buildActivity(SecuritySettingActivity.class).setup();
        SecuritySettingActivity s = controller.get();
        click(s, R.id.rel_loginPassword);
        assertEquals(VerificationPhoneActivity.class.getName(), started(s));

        // no trade password yet: set it directly
        assertEquals("设置交易密码", text(s, R.id.tv_dealPassword));
        click(s, R.id.rel_dealPassword);
        assertEquals(SetDealPasswordActivity.class.getName(), started(s));

        // back from setting it: resetting goes through the phone check
        SharedPreferencesUtil.SetPaypwdStatus(true, app);
        // The label changes only after the resume, so the screen reads the flag again at that
        // point.
        controller.pause().resume();
        assertEquals("重置交易密码", text(s, R.id.tv_dealPassword));
        click(s, R.id.rel_dealPassword);
        assertEquals(PasswordVerificationActivity.class.getName(), started(s));
    }

    @Test
    public void userInformationShowsIdentityAndMerchantFieldsOnlyForAMerchant() throws Exception {
        int[] cols = {R.id.tv_left, R.id.tv_right};
        login(RICH);
        UserInformationActivity person = launch(UserInformationActivity.class, new Intent());
        final ListView personRows = (ListView) person.findViewById(R.id.lv_person);
        waitUntil(() -> personRows.getAdapter() != null);
        // A person who is not a merchant gets exactly two rows: name and ID number.
        assertEquals(2, personRows.getAdapter().getCount());
        assertEquals("姓名|张伟", row(personRows.getAdapter().getView(0, null, personRows), cols));
        assertEquals("身份证号|430102198801011231", row(personRows.getAdapter().getView(1, null, personRows), cols));
        assertEquals(View.GONE, person.findViewById(R.id.lv_merchant).getVisibility());

        // Logging in again replaces the session with the merchant account.
        login(MERCHANT);
        UserInformationActivity merchant = launch(UserInformationActivity.class, new Intent());
        final ListView merchantRows = (ListView) merchant.findViewById(R.id.lv_merchant);
        waitUntil(() -> merchantRows.getAdapter() != null);
        // isShown is true only if the list and all its ancestors are visible.
        assertTrue(merchantRows.isShown());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < merchantRows.getAdapter().getCount(); i++) {
            shown.add(row(merchantRows.getAdapter().getView(i, null, merchantRows), cols));
        }
        // The whole list is compared through toString, so both the order and the count of merchant
        // rows matter.
        assertEquals("[商户名称|赵记便利店, 所属行业|零售便利, 商户属性|个体工商户, 开店方式|自营, 店铺数量|1, "
                + "所在地区|湖南省长沙市岳麓区, 详细地址|桐梓坡路12号, 营业执照|92430104MA4L000001]", shown.toString());
        // A merchant still gets the person list filled in as well.
        ListView personOfMerchant = (ListView) merchant.findViewById(R.id.lv_person);
        assertEquals("姓名|赵敏", row(personOfMerchant.getAdapter().getView(0, null, personOfMerchant), cols));
    }
}
