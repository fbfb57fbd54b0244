/*
 * Stands in for the app's backend (see BackendServer): one user account in the server's memory,
 * with its records. Field names are those of seed.json; dates are kept as "yyyy-MM-dd HH:mm:ss"
 * (the seed gives them as day offsets from today, see State).
 */
package com.priberen.xintoumama.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Account {
    public int id;
    public String phone;
    /** The plain password (the app sends it AES-encrypted; the server decrypts and compares). */
    public String password;
    /** ApiConfig.userTypePerson (person) or userTypeMerchant (merchant). */
    public int userType;
    /** 0 会员, 1 合伙人, 2 代理, 3 代言人, 4 商户 (see identityName). */
    public int userIdentity;
    /** True once the identity (person or merchant) is complete. */
    public boolean identityState;
    public boolean locked;
    public String token;

    // identity (photos are file names under /files/)
    public String userName;
    public String idCardNo;
    public String idCardPhotoA;
    public String idCardPhotoB;
    /** The avatar, a file name under /files/ ("" or null: the default avatar). */
    public String photo;

    // merchant identity
    public String merchantsName;
    public String industry;
    public String attribute;
    public String mode;
    public int shopAmount;
    public String province;
    public String city;
    public String area;
    public String shopAddress;
    public String license;
    public String licensePhoto;

    /** The invite code it registered with (another account's perCode or merCode), or null. */
    public String referrer;
    /** Its own invite codes: "P"/"M" + (100000 + id). */
    public String perCode;
    public String merCode;

    public int registerDay;
    public String registerDate;
    /** Day offset of its first investment, null if none. */
    public Integer firstInvestDay;
    public String firstInvestDate;
    public double firstAmount;

    // wallet
    /** 账户可用, what can be withdrawn */
    public double moneyAmount;
    /** 钱包总资产, shown as 已领取 */
    public double capitalAmount;
    /** The trade password in plain text, null until set. */
    public String tradePassword;

    public List<Card> cards = new ArrayList<Card>();
    public List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
    public List<CapitalRecord> capitalRecords = new ArrayList<CapitalRecord>();
    public List<RewardRow> rewards = new ArrayList<RewardRow>();
    public List<GiftOrder> giftOrders = new ArrayList<GiftOrder>();
    public List<Logistics> logistics = new ArrayList<Logistics>();

    /** The real name once known, else the phone. */
    public String displayName() {
        return userName != null && userName.length() > 0 ? userName : phone;
    }

    public String identityName() {
        return identityName(userIdentity);
    }

    public static String identityName(int userIdentity) {
        switch (userIdentity) {
            case 1:
                return "合伙人";
            case 2:
                return "代理";
            case 3:
                return "代言人";
            case 4:
                return "商户";
            default:
                return "会员";
        }
    }

    /** A bank card (BankCardInfoBean). */
    public static class Card {
        /** The card's own id (BankCardInfoBean.BankId). */
        public int id;
        public String bankName;
        public String bankNo;
        public String bankAddress;
        public String openName;
        public int status = 1;
    }

    /** A dated record: the seed gives day (offset from today) and time, State turns them into date. */
    public static class Dated {
        public int day;
        public String time;
        public String date;
    }

    /** A copy of the records, newest first. */
    public static <T extends Dated> List<T> newestFirst(List<T> records) {
        List<T> list = new ArrayList<T>(records);
        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(T x, T y) {
                return y.date.compareTo(x.date);
            }
        });
        return list;
    }

    /** A withdrawal (CashWithdrawalRecordItemBean); status 1 待审核, 3 成功, 4/5 不通过. */
    public static class Withdrawal extends Dated {
        public String bankName;
        public String bankNo;
        public String openName;
        public double money;
        public int status = 1;
    }

    /** An income/expense record (CapitalRecordListBean). */
    public static class CapitalRecord extends Dated {
        /** Signed, e.g. "+50.00" or "-200.00". */
        public String amount;
        public String redeemCode;
    }

    /** A daily reward row (SingleDayRewardBean); status is the tab: 1, 2 or 3. */
    public static class RewardRow extends Dated {
        public int status = 1;
        public int register;
        public int firstNumber;
        public double firstThrow;
        public double secondAmount;
        public double packAmount;
        public double amount;

        /** 总计: the reward plus the second-investment and package amounts. */
        public double countMoney() {
            return amount + secondAmount + packAmount;
        }
    }

    /** A gift order (GiftExchangeDetailsBean): kind "material" (兑换) or "coupon" (抵扣). */
    public static class GiftOrder extends Dated {
        public String kind;
        public String memberName;
        public String mobilePhone;
        public String giftName;
        public String redeemCode;
        public double giftMoney;
        public String exchangeType;
        public double deductionAmount;
    }

    /** A gift's delivery (LogisticsInformationBean); status 0 待发货, 1 已发货. */
    public static class Logistics {
        /** The order number the app sends back as fristNumber. */
        public String orderNo;
        public String giftName;
        public String recipient;
        public String recipientPhone;
        public String recipientAddress;
        public String expressName;
        public String expressNo;
        public int status;
    }
}
