/*
 * Stands in for the app's backend (see BackendServer): the caller's bank cards and withdrawal
 * records, the SMS check before a new trade password (UserInfo/NewCallPhoneCodePost sends a code
 * to the caller's phone, UserInfo/ValidateMobileCode checks it), and the bare /api/ path that
 * MyBankCardDealPasswordActivity posts to with hidden keys: it cannot be read, so it is refused.
 */
package com.priberen.xintoumama.standin;

import com.priberen.xintoumama.bean.BankCardInfoBean;
import com.priberen.xintoumama.bean.BankCardInfoListBean;
import com.priberen.xintoumama.bean.CallPhoneCodeBean;
import com.priberen.xintoumama.bean.CashWithdrawalRecordBean;
import com.priberen.xintoumama.bean.CashWithdrawalRecordItemBean;

import java.util.ArrayList;
import java.util.List;

public class WalletRoutes {

    /** Digits of the code UserInfo/NewCallPhoneCodePost sends (PasswordVerificationActivity has 4 boxes). */
    public static final int CODE_DIGITS = 4;

    static void register(BackendServer s) {
        s.route("BankInfo/GetBankInfoById", WalletRoutes::cards);
        s.route("BankInfo/GetCapitalDetailsByUserId", WalletRoutes::withdrawals);
        s.route("UserInfo/NewCallPhoneCodePost", WalletRoutes::newPhoneCode);
        s.route("UserInfo/ValidateMobileCode", WalletRoutes::validateMobileCode);
        s.route("", WalletRoutes::bare);
    }

    static Object cards(Req req) {
        Account a = req.requireLogin();
        BankCardInfoListBean b = new BankCardInfoListBean();
        b.errorCode = 0;
        b.message = "";
        b.data = new ArrayList<BankCardInfoBean>();
        for (Account.Card c : a.cards) {
            BankCardInfoBean d = new BankCardInfoBean();
            d.BankId = c.id;
            d.BankName = c.bankName;
            d.BankNo = c.bankNo;
            d.BankAddress = c.bankAddress;
            d.BankStatus = c.status;
            d.amount = a.moneyAmount;
            b.data.add(d);
        }
        return b;
    }

    static Object withdrawals(Req req) {
        Account a = req.requireLogin();
        List<Account.Withdrawal> list = Account.newestFirst(a.withdrawals);
        CashWithdrawalRecordBean b = new CashWithdrawalRecordBean();
        b.errorCode = 0;
        b.message = "";
        b.data = new ArrayList<CashWithdrawalRecordItemBean>();
        for (Account.Withdrawal w : list) {
            CashWithdrawalRecordItemBean d = new CashWithdrawalRecordItemBean();
            d.OpenBankName = w.bankName;
            d.OpenName = w.openName;
            d.CreateDate = w.date;
            d.CashMoney = w.money;
            d.CapitalStatus = w.status;
            b.data.add(d);
        }
        return b;
    }

    static Object newPhoneCode(Req req) {
        Account a = req.requireLogin();
        CallPhoneCodeBean b = new CallPhoneCodeBean();
        b.IsValidateMobile = true;
        b.phone = a.phone.substring(0, 3) + "****" + a.phone.substring(7);
        return AccountRoutes.sendCode(req.state, a.phone, CODE_DIGITS, b);
    }

    static Object validateMobileCode(Req req) {
        Account a = req.requireLogin();
        String error = req.state.useCode(a.phone, req.str("code"));
        if (error != null) {
            return BackendServer.result(1, error);
        }
        return BackendServer.result(0, "验证成功");
    }

    /** The bare /api/ path: its keys are hidden, so nothing in the request can be read. */
    static Object bare(Req req) {
        req.requireLogin();
        return BackendServer.result(1, "无法识别的请求");
    }
}
