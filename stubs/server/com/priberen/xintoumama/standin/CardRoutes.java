/*
 * Stands in for the app's backend (see BackendServer): what the wallet screens write: a bank card
 * added by AddBankCardActivity (BankInfo/AddBankInfo), the trade password set by
 * SetDealPasswordActivity (UserInfo/SetTradePasswordPost) and a withdrawal asked for by
 * CashWithdrawalActivity (BankInfo/CashWithdrawalPost). Passwords arrive encrypted (see Crypt).
 */
package com.priberen.xintoumama.standin;

public class CardRoutes {

    static void register(BackendServer s) {
        s.route("BankInfo/AddBankInfo", CardRoutes::addCard);
        s.route("UserInfo/SetTradePasswordPost", CardRoutes::setTradePassword);
        s.route("BankInfo/CashWithdrawalPost", CardRoutes::withdraw);
    }

    /** OpenName, BankNo, BankName, BankAddress: stores the card on the caller's account. */
    static Object addCard(Req req) {
        Account a = req.requireLogin();
        String openName = req.str("OpenName", "");
        String bankNo = req.str("BankNo", "").replace(" ", "");
        String bankName = req.str("BankName", "");
        String bankAddress = req.str("BankAddress", "");
        if (openName.length() == 0 || bankName.length() == 0 || bankAddress.length() == 0) {
            return BackendServer.result(1, "请填写完整的银行卡信息");
        }
        if (!bankNo.matches("\\d{12,19}")) {
            return BackendServer.result(1, "银行卡号格式不正确");
        }
        for (Account.Card c : a.cards) {
            if (c.bankNo.equals(bankNo)) {
                return BackendServer.result(2, "该银行卡已添加");
            }
        }
        Account.Card c = new Account.Card();
        c.id = req.state.nextCardId();
        c.openName = openName;
        c.bankNo = bankNo;
        c.bankName = bankName;
        c.bankAddress = bankAddress;
        a.cards.add(c);
        return BackendServer.result(0, "银行卡添加成功");
    }

    /** enPwd, enConfirmPwd, iv: six digits, both the same. */
    static Object setTradePassword(Req req) {
        Account a = req.requireLogin();
        String iv = req.str("iv");
        String password = Crypt.decrypt(req.str("enPwd"), iv);
        String confirm = Crypt.decrypt(req.str("enConfirmPwd"), iv);
        if (!password.matches("\\d{6}")) {
            return BackendServer.result(1, "交易密码须为6位数字");
        }
        if (!password.equals(confirm)) {
            return BackendServer.result(2, "两次输入的密码不一致");
        }
        a.tradePassword = password;
        return BackendServer.result(0, "交易密码设置成功");
    }

    /** BankId, Amount, enPwd, iv: checks the trade password and the balance, then records it. */
    static Object withdraw(Req req) {
        Account a = req.requireLogin();
        String password = Crypt.decrypt(req.str("enPwd"), req.str("iv"));
        if (a.tradePassword == null || !a.tradePassword.equals(password)) {
            return BackendServer.result(1, "交易密码错误");
        }
        int bankId = req.integer("BankId", 0);
        Account.Card card = null;
        for (Account.Card c : a.cards) {
            if (c.id == bankId) {
                card = c;
            }
        }
        if (card == null) {
            return BackendServer.result(3, "请选择提现银行卡");
        }
        double money;
        try {
            money = RewardRoutes.round(Double.parseDouble(req.str("Amount", "")));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (!(money > 0)) {
            return BackendServer.result(2, "提现金额不正确");
        }
        if (money > a.moneyAmount) {
            return BackendServer.result(2, "可用金额不足");
        }
        String now = BackendServer.now();
        Account.Withdrawal w = new Account.Withdrawal();
        w.date = now;
        w.bankName = card.bankName;
        w.bankNo = card.bankNo;
        w.openName = card.openName;
        w.money = money;
        a.withdrawals.add(w);
        Account.CapitalRecord r = new Account.CapitalRecord();
        r.date = now;
        r.amount = "-" + RewardRoutes.money(money);
        r.redeemCode = "";
        a.capitalRecords.add(r);
        a.moneyAmount = RewardRoutes.round(a.moneyAmount - money);
        return BackendServer.result(0, "提现申请已提交");
    }
}
