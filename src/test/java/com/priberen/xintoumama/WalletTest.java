/*
 * Walks the wallet screens against the in-memory server: listing and adding cards, entering the
 * trade password twice, the phone-code check, and withdrawing. Each test logs in a seeded account,
 * launches one activity, and drives it through clicks and the number-keyboard dialog. It then
 * waits for the reply. Outcomes are read from three places: the next started activity, the local
 * preference flags, and the server's account. The account is only read while holding the lock on
 * server.state().
 */
package com.priberen.xintoumama;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.priberen.xintoumama.activity.AddBankCardActivity;
import com.priberen.xintoumama.activity.CashWithdrawalActivity;
import com.priberen.xintoumama.activity.MyBankCardActivity;
import com.priberen.xintoumama.activity.MyBankCardDealPasswordActivity;
import com.priberen.xintoumama.activity.PasswordVerificationActivity;
import com.priberen.xintoumama.activity.SetDealPasswordActivity;
import com.priberen.xintoumama.adapter.MyBankCardAdapter;
import com.priberen.xintoumama.standin.Account;
import com.priberen.xintoumama.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet: bank cards, trade password, phone check, withdrawal. */
public class WalletTest extends AppTestBase {
    /** Seed: two cards, trade password 258369, 1280.50 available. */
    private static final String RICH = "13800138000";
    /** Seed: no card, no trade password. */
    private static final String BARE = "13800138004";
    /**
     * Indexed by digit: for '7', '7' - '0' = 7 selects tv_number7. A non-digit character falls
     * outside the array and throws.
     */
    private static final int[] KEYS = {R.id.tv_number0, R.id.tv_number1, R.id.tv_number2, R.id.tv_number3,
            R.id.tv_number4, R.id.tv_number5, R.id.tv_number6, R.id.tv_number7, R.id.tv_number8, R.id.tv_number9};



    /** Types on the number keyboard that is showing. */
    private void typeDigits(String digits) {
        // The keyboard must be the most recently shown dialog, so callers click lin_ed just before
        // typing.
        Dialog keyboard = ShadowDialog.getLatestDialog();
        for (char c : digits.toCharArray()) {
            keyboard.findViewById(KEYS[c - '0']).performClick();
        }
    }


    private String started(Activity a) {
        Intent i = nextStarted(a);
        // Null when nothing was started, so callers can compare class names directly.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void myBankCardsListedRowsAndAdd() throws Exception {
        login(RICH);
        MyBankCardActivity a = launch(MyBankCardActivity.class, new Intent());
        final ListView list = (ListView) a.findViewById(R.id.mListView);
        // The footer counts as a row, so 3 means both seeded cards have arrived.
        waitUntil(() -> list.getAdapter().getCount() == 3);   // two cards + the 添加 footer
        // The list wraps the card adapter to add the footer; unwrapping gives the rows' beans.
        MyBankCardAdapter cards = (MyBankCardAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals("6222021001112223334", cards.getItem(0).BankNo);
        assertEquals("长沙市芙蓉区支行", cards.getItem(1).BankAddress);

        // with a trade password a row opens the password check
        cards.getView(0, null, list).findViewById(R.id.tv_Untying).performClick();
        assertEquals(MyBankCardDealPasswordActivity.class.getName(), started(a));
        // without one it offers to set it
        SharedPreferencesUtil.SetPaypwdStatus(false, app);
        cards.getView(1, null, list).findViewById(R.id.tv_Untying).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals(SetDealPasswordActivity.class.getName(), started(a));

        // Position 2 is the footer, after the two card rows.
        list.getAdapter().getView(2, null, list).findViewById(R.id.tv_add).performClick();
        Intent add = nextStarted(a);
        assertEquals(AddBankCardActivity.class.getName(), add.getComponent().getClassName());
        // With cards present the add screen is not flagged as adding the first card; the next test
        // sees the opposite.
        assertFalse(add.getBooleanExtra("isFromAddBank", false));
    }

    @Test
    public void firstCardIsStoredThenTradePasswordIsAsked() throws Exception {
        final Account acc = login(BARE);
        MyBankCardActivity cards = launch(MyBankCardActivity.class, new Intent());
        // The loading dialog closing is taken as the sign that the empty list has come back.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());   // the (empty) list has loaded
        ListView list = (ListView) cards.findViewById(R.id.mListView);
        // With no cards the footer sits at position 0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_add).performClick();
        Intent intent = nextStarted(cards);
        assertTrue(intent.getBooleanExtra("isFromAddBank", false));

        final AddBankCardActivity a = launch(AddBankCardActivity.class, intent);
        ((EditText) a.findViewById(R.id.ed_name)).setText("刘洋");
        ((EditText) a.findViewById(R.id.ed_bankNo)).setText("6222020000111122223");
        ((EditText) a.findViewById(R.id.ed_bankName)).setText("招商银行");
        ((EditText) a.findViewById(R.id.ed_bankAddress)).setText("长沙市天心区支行");
        click(a, R.id.tv_submit);
        // Waiting for the screen to finish orders the checks below after the submit completes.
        waitUntil(a::isFinishing);

        synchronized (server.state()) {
            assertEquals(1, acc.cards.size());
            Account.Card c = acc.cards.get(0);
            // The four stored fields are joined with | so one assertion compares the whole card.
            assertEquals("刘洋|6222020000111122223|招商银行|长沙市天心区支行",
                    c.openName + "|" + c.bankNo + "|" + c.bankName + "|" + c.bankAddress);
        }
        // Storing the first card sets the local bank flag and moves on to setting a trade
        // password.
        assertTrue(SharedPreferencesUtil.GetBankStatus(app));
        assertEquals(SetDealPasswordActivity.class.getName(), started(a));
    }

    @Test
    public void tradePasswordTypedTwiceIsStored() throws Exception {
        final Account acc = login(BARE);
        final SetDealPasswordActivity a = launch(SetDealPasswordActivity.class, new Intent().putExtra("isFromHomeMy", true));
        click(a, R.id.lin_ed);
        typeDigits("135790");
        click(a, R.id.tv_submit);
        // After the first entry the hint asks for it again and the field is emptied for the
        // repeat.
        assertEquals("请再次输入交易密码", text(a, R.id.tv_hit));
        assertEquals("", text(a, R.id.ed_password0));
        click(a, R.id.lin_ed);
        typeDigits("135790");
        click(a, R.id.tv_submit);
        waitUntil(a::isFinishing);

        synchronized (server.state()) {
            assertEquals("135790", acc.tradePassword);
        }
        assertTrue(SharedPreferencesUtil.GetPaypwdStatus(app));
        assertEquals(CashWithdrawalActivity.class.getName(), started(a));   // from the withdraw button: on to it
    }

    @Test
    public void tradePasswordEntriesDifferingSendNothing() throws Exception {
        Account acc = login(BARE);
        SetDealPasswordActivity a = launch(SetDealPasswordActivity.class, new Intent());
        click(a, R.id.lin_ed);
        typeDigits("135790");
        click(a, R.id.tv_submit);
        click(a, R.id.lin_ed);
        typeDigits("135791");
        click(a, R.id.tv_submit);
        assertEquals("两次输入的密码不一致，请重新输入", text(a, R.id.tv_hit));
        // Any request the screen might have sent gets 200 ms and a looper pass to land, so the
        // null check means nothing was stored, not just not yet.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (server.state()) {
            assertNull(acc.tradePassword);
        }
        assertFalse(a.isFinishing());
        assertFalse(SharedPreferencesUtil.GetPaypwdStatus(app));
    }

    @Test
    public void phoneCodeCheckedThenNewTradePassword() throws Exception {
        login(RICH);
        final PasswordVerificationActivity a = launch(PasswordVerificationActivity.class, new Intent());
        // The hint changes once the code has been sent, so only then is there a code to read.
        waitUntil(() -> text(a, R.id.tv_phone).startsWith("验证码已发送"));
        String code;
        synchronized (server.state()) {
            // The test reads the code the server issued for this phone and types it as a user
            // would.
            code = server.state().lastCode(RICH);
        }
        click(a, R.id.lin_ed);
        typeDigits(code);
        click(a, R.id.tv_submit);
        waitUntil(a::isFinishing);
        Intent next = nextStarted(a);
        assertEquals(SetDealPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The default 0 would show the extra was missing; the phone check passes 1.
        assertEquals(1, next.getIntExtra("type", 0));
    }

    @Test
    public void cardTradePasswordRefusedByStandInAndForgetOpensPhoneCheck() throws Exception {
        login(RICH);
        MyBankCardDealPasswordActivity a = launch(MyBankCardDealPasswordActivity.class, new Intent());
        click(a, R.id.lin_ed);
        // 258369 is RICH's seeded trade password, yet the reply is the toast 无法识别的请求 and the
        // screen stays open.
        typeDigits("258369");
        click(a, R.id.tv_submit);
        waitUntil(() -> "无法识别的请求".equals(toastText()));
        assertFalse(a.isFinishing());
        click(a, R.id.tv_forget);
        assertEquals(PasswordVerificationActivity.class.getName(), started(a));
    }

    /** Opens the withdrawal and picks the first card through the card list, as the user does. */
    private CashWithdrawalActivity openWithdrawal() throws Exception {
        final CashWithdrawalActivity c = launch(CashWithdrawalActivity.class, new Intent());
        // The balance shows with a thousands separator, so 1280.50 reads 1,280.50.
        waitUntil(() -> text(c, R.id.tv_canUse).contains("1,280.50"));
        click(c, R.id.lin_bank);
        // The card list is started for a result with isFromCashWithdrawal set, so tapping a row
        // picks that card and finishes.
        ShadowActivity.IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
        assertTrue(pick.intent.getBooleanExtra("isFromCashWithdrawal", false));
        nextStarted(c);   // the same start, also kept in the plain list
        // Robolectric only records the started Intent, so the picker is launched by hand with it
        // and its result handed back below.
        MyBankCardActivity b = launch(MyBankCardActivity.class, pick.intent);
        final ListView list = (ListView) b.findViewById(R.id.mListView);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(b.isFinishing());
        // receiveResult passes the picker's result code and Intent to the withdrawal screen as
        // onActivityResult.
        shadowOf(c).receiveResult(pick.intent, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        // Bank name plus the card number's last four digits: 6222021001112223334 ends in 3334.
        assertEquals("中国工商银行(3334)", text(c, R.id.tv_bank));
        return c;
    }

    /** Types the amount, then the trade password in the dialog. */
    private void withdraw(CashWithdrawalActivity c, String amount, String password) {
        ((EditText) c.findViewById(R.id.ed_amount)).setText(amount);
        // Submitting opens the password dialog; its lin_ed then shows the keyboard on top, which
        // typeDigits uses.
        click(c, R.id.tv_submit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.lin_ed).performClick();
        typeDigits(password);
        // The saved reference is needed here because the latest dialog is now the keyboard.
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void withdrawalRecordedAndBalanceLowered() throws Exception {
        final Account acc = login(RICH);
        final CashWithdrawalActivity c = openWithdrawal();
        // the password dialog's 忘记密码 leads to the phone check
        ((EditText) c.findViewById(R.id.ed_amount)).setText("300");
        click(c, R.id.tv_submit);
        // With an amount entered the password dialog opens, and its forget link starts the phone
        // check.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_forget).performClick();
        assertEquals(PasswordVerificationActivity.class.getName(), started(c));
        // The leftover password dialog is closed so the real withdrawal opens a fresh one.
        ShadowDialog.getLatestDialog().dismiss();

        withdraw(c, "300", "258369");
        waitUntil(c::isFinishing);
        assertEquals("提现申请已提交", toastText());
        synchronized (server.state()) {
            // Five withdrawals are seeded, so the new one is sixth, at index 5; 1280.50 minus 300
            // leaves 980.50.
            assertEquals(6, acc.withdrawals.size());
            Account.Withdrawal w = acc.withdrawals.get(5);
            assertEquals("6222021001112223334", w.bankNo);
            assertEquals(300.0, w.money, 0.001);
            assertEquals(980.5, acc.moneyAmount, 0.001);
        }
    }

    @Test
    public void withdrawalRefusedForWrongPasswordOrAmountAboveBalance() throws Exception {
        final Account acc = login(RICH);
        CashWithdrawalActivity c = openWithdrawal();
        withdraw(c, "100", "123456");
        waitUntil(() -> "交易密码错误".equals(toastText()));
        // the dialog opens again empty, and confirming it so sends no digits
        click(c, R.id.tv_submit);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // This refusal comes from the screen itself, read straight from the latest toast.
        assertEquals("请输入6位数的密码", ShadowToast.getTextOfLatestToast());

        // more than the screen shows: refused before the password is asked
        int dialogs = ShadowDialog.getShownDialogs().size();
        ((EditText) c.findViewById(R.id.ed_amount)).setText("1280.51");
        // 1280.51 is 0.01 above the shown 1280.50, so the screen refuses it and opens no dialog,
        // as the unchanged count confirms.
        click(c, R.id.tv_submit);
        assertEquals("提现金额不能大于可用金额", toastText());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // more than the server holds (spent since the screen loaded)
        synchronized (server.state()) {
            // The server balance drops to 50 while the screen still shows 1280.50, so the server,
            // not the screen, refuses 100.
            acc.moneyAmount = 50;
        }
        withdraw(c, "100", "258369");
        waitUntil(() -> "可用金额不足".equals(toastText()));
        assertFalse(c.isFinishing());
        synchronized (server.state()) {
            // Nothing was recorded: still the five seeded withdrawals, and the balance stays 50.
            assertEquals(5, acc.withdrawals.size());
            assertEquals(50.0, acc.moneyAmount, 0.001);
        }
    }
}
