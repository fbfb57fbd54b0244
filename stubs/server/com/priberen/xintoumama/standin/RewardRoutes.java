/*
 * Stands in for the app's backend (see BackendServer): rewards and promotion statistics of the
 * caller. Daily reward rows come from the account's records (seed); the statistics, the
 * first-level list and the partner lists are counted from the accounts registered with the
 * caller's invite codes (first level) and with theirs (second level).
 */
package com.priberen.xintoumama.standin;

import com.priberen.xintoumama.bean.CountAllByMonthBean;
import com.priberen.xintoumama.bean.CountAllByMonthListBean;
import com.priberen.xintoumama.bean.PartnerStatisticsBean;
import com.priberen.xintoumama.bean.PartnerStatisticsListBean;
import com.priberen.xintoumama.bean.PromotionStatisticsBean;
import com.priberen.xintoumama.bean.PromotionStatisticsListBean;
import com.priberen.xintoumama.bean.SingleDayRewardBean;
import com.priberen.xintoumama.bean.SingleDayRewardListBean;
import com.priberen.xintoumama.config.ApiConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class RewardRoutes {

    static void register(BackendServer s) {
        s.route("UserInfo/GetDayCountUser", RewardRoutes::dayRewards);
        s.route("UserInfo/GetDayCountUserMonth", RewardRoutes::monthRewards);
        s.route("UserInfo/GetCountAllById", RewardRoutes::countAll);
        s.route("UserInfo/GetCountExtension", RewardRoutes::countExtension);
        s.route("UserInfo/GetFirstParnterById", req -> partners(req, 1));
        s.route("UserInfo/GetSecondParnterById", req -> partners(req, 2));
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    // ---- rewards ----

    static Object dayRewards(Req req) {
        Account a = req.requireLogin();
        int status = req.integer("status", 1);
        List<Account.RewardRow> rows = new ArrayList<Account.RewardRow>();
        for (Account.RewardRow r : a.rewards) {
            if (r.status == status) {
                rows.add(r);
            }
        }
        rows = Account.newestFirst(rows);
        SingleDayRewardListBean b = new SingleDayRewardListBean();
        b.errorCode = 0;
        b.message = "";
        b.data = new ArrayList<SingleDayRewardBean>();
        for (Account.RewardRow r : rows) {
            SingleDayRewardBean d = new SingleDayRewardBean();
            d.CreateDate = r.date;
            d.Register = String.valueOf(r.register);
            d.FirstNumber = String.valueOf(r.firstNumber);
            d.FirstThrow = money(r.firstThrow);
            d.SecondAmount = money(r.secondAmount);
            d.PackAmount = money(r.packAmount);
            d.Amount = round(r.amount);
            d.CountMoney = money(r.countMoney());
            b.data.add(d);
        }
        return b;
    }

    /** The month "yyyy/MM" of a date the app sends, null for none. */
    static String month(String text) {
        Date d = State.parseDate(text);
        return d == null ? null : new SimpleDateFormat("yyyy/MM").format(d);
    }

    static Object monthRewards(Req req) {
        Account a = req.requireLogin();
        String from = month(req.str("startDate"));
        String to = month(req.str("endDate"));
        SingleDayRewardListBean b = new SingleDayRewardListBean();
        b.errorCode = 0;
        b.message = "";
        b.data = new ArrayList<SingleDayRewardBean>();
        if (from != null && to != null && from.compareTo(to) > 0) {
            b.errorCode = 1;
            b.message = "截止日期不能在开始日期之前";
            return b;
        }
        Map<String, Account.RewardRow> months = new TreeMap<String, Account.RewardRow>(Collections.<String>reverseOrder());
        for (Account.RewardRow r : a.rewards) {
            String m = r.date.substring(0, 4) + "/" + r.date.substring(5, 7);
            if ((from != null && m.compareTo(from) < 0) || (to != null && m.compareTo(to) > 0)) {
                continue;
            }
            Account.RewardRow sum = months.get(m);
            if (sum == null) {
                sum = new Account.RewardRow();
                sum.date = m;
                months.put(m, sum);
            }
            sum.register += r.register;
            sum.firstNumber += r.firstNumber;
            sum.firstThrow += r.firstThrow;
            sum.secondAmount += r.secondAmount;
            sum.packAmount += r.packAmount;
            sum.amount += r.amount;
        }
        for (Account.RewardRow r : months.values()) {
            SingleDayRewardBean d = new SingleDayRewardBean();
            d.CreateDate = r.date;
            d.Register = String.valueOf(r.register);
            d.FirstNumber = String.valueOf(r.firstNumber);
            d.FirstThrow = money(r.firstThrow);
            d.SecondAmount = money(r.secondAmount);
            d.PackAmount = money(r.packAmount);
            d.Amount = round(r.amount);
            d.CountMoney = money(r.countMoney());
            b.data.add(d);
        }
        return b;
    }

    // ---- promotion statistics ----

    /** The accounts registered with the codes of any account in the list. */
    static List<Account> nextLevel(State state, List<Account> level) {
        List<Account> list = new ArrayList<Account>();
        for (Account a : level) {
            list.addAll(state.referredBy(a));
        }
        return list;
    }

    static boolean inRange(String date, Date from, Date toExclusive) {
        Date d = State.parseDate(date);
        if (d == null) {
            return false;
        }
        return (from == null || !d.before(from)) && (toExclusive == null || d.before(toExclusive));
    }

    static PromotionStatisticsBean count(List<Account> level, Date from, Date toExclusive) {
        PromotionStatisticsBean p = new PromotionStatisticsBean();
        for (Account a : level) {
            if (inRange(a.firstInvestDate, from, toExclusive)) {
                p.FirstNumber++;
            }
            if (!inRange(a.registerDate, from, toExclusive)) {
                continue;
            }
            p.Register++;
            if (a.userIdentity == 1) {
                p.Parent++;
            }
            if (a.userIdentity == 2) {
                p.Agent++;
            }
            if (a.userType == ApiConfig.userTypeMerchant) {
                p.Merchant++;
            }
        }
        return p;
    }

    static Object countAll(Req req) {
        Account a = req.requireLogin();
        Date from = State.parseDate(req.str("startDate"));
        Date to = State.parseDate(req.str("endDate"));
        PromotionStatisticsListBean b = new PromotionStatisticsListBean();
        if (from != null && to != null && from.after(to)) {
            b.errorCode = 1;
            b.message = "截止日期不能在开始日期之前";
            return b;
        }
        Date toExclusive = null;
        if (to != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(to);
            c.add(Calendar.DAY_OF_MONTH, 1);
            toExclusive = c.getTime();
        }
        List<Account> first = req.state.referredBy(a);
        List<Account> second = nextLevel(req.state, first);
        b.errorCode = 0;
        b.message = "";
        b.data = new ArrayList<PromotionStatisticsBean>();
        b.data.add(count(first, from, toExclusive));
        b.data.add(count(second, from, toExclusive));
        return b;
    }

    static final Comparator<Account> BY_REGISTER_DESC = new Comparator<Account>() {
        @Override
        public int compare(Account x, Account y) {
            return y.registerDate.compareTo(x.registerDate);
        }
    };

    static Object countExtension(Req req) {
        Account a = req.requireLogin();
        List<Account> first = req.state.referredBy(a);
        Collections.sort(first, BY_REGISTER_DESC);
        CountAllByMonthListBean b = new CountAllByMonthListBean();
        b.errorCode = 0;
        b.message = "";
        b.data = new ArrayList<CountAllByMonthBean>();
        for (Account x : first) {
            CountAllByMonthBean c = new CountAllByMonthBean();
            c.RegName = x.displayName();
            c.MobilePhone = x.phone;
            c.CreateDate = x.registerDate;
            c.FirstDate = x.firstInvestDate == null ? "" : x.firstInvestDate;
            c.FirstAmount = x.firstAmount;
            c.UserIdentityName = x.identityName();
            b.data.add(c);
        }
        return b;
    }

    /** status 1: partners (合伙人), 2: agents (代理), 3: merchants; level 1 or 2 of the caller's referrals. */
    static Object partners(Req req, int level) {
        Account a = req.requireLogin();
        int status = req.integer("status", 1);
        List<Account> first = req.state.referredBy(a);
        List<Account> people = level == 1 ? first : nextLevel(req.state, first);
        Collections.sort(people, BY_REGISTER_DESC);
        PartnerStatisticsListBean b = new PartnerStatisticsListBean();
        b.errorCode = 0;
        b.message = "";
        b.data = new ArrayList<PartnerStatisticsBean>();
        for (Account p : people) {
            boolean match = status == 1 ? p.userIdentity == 1 : status == 2 ? p.userIdentity == 2 : p.userType == ApiConfig.userTypeMerchant;
            if (!match) {
                continue;
            }
            List<Account> theirs = req.state.referredBy(p);
            int firstNumber = 0;
            double firstAmount = 0;
            int partners = 0;
            int agents = 0;
            int merchants = 0;
            for (Account x : theirs) {
                if (x.firstInvestDate != null) {
                    firstNumber++;
                    firstAmount += x.firstAmount;
                }
                if (x.userIdentity == 1) {
                    partners++;
                }
                if (x.userIdentity == 2) {
                    agents++;
                }
                if (x.userType == ApiConfig.userTypeMerchant) {
                    merchants++;
                }
            }
            PartnerStatisticsBean s = new PartnerStatisticsBean();
            s.UserName = p.displayName();
            s.Phone = p.phone;
            s.Area = (p.province == null ? "" : p.province) + (p.city == null || p.city.equals(p.province) ? "" : p.city)
                    + (p.area == null ? "" : p.area);
            s.MerchantsName = p.merchantsName == null ? "" : p.merchantsName;
            s.Register = String.valueOf(theirs.size());
            s.FirstNumber = String.valueOf(firstNumber);
            s.FristAmount = money(firstAmount);
            s.Parnter = String.valueOf(partners);
            s.Agent = String.valueOf(agents);
            s.Merchant = String.valueOf(merchants);
            Account recommender = req.state.referrerOf(p);
            s.Recommender = recommender == null ? "" : recommender.displayName();
            b.data.add(s);
        }
        return b;
    }
}
