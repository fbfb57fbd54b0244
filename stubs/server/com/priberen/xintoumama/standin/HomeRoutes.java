/*
 * Stands in for the app's backend (see BackendServer): what the home and "my" tabs load: the
 * user's header (UserInfo/GetUserInfoById), the wallet summary (UserInfo/GetUserBankInfo) and the
 * activity list (Activity/GetActivityAll, paged).
 */
package com.priberen.xintoumama.standin;

import com.priberen.xintoumama.bean.HomePageBean;
import com.priberen.xintoumama.bean.HomePageListBean;
import com.priberen.xintoumama.bean.MyInfoBean;
import com.priberen.xintoumama.bean.UserInfoBean;

import java.util.ArrayList;

public class HomeRoutes {

    /** Activities per page of Activity/GetActivityAll (the request may ask for another size). */
    public static final int ACTIVITY_PAGE_SIZE = 6;

    static void register(BackendServer s) {
        s.route("UserInfo/GetUserInfoById", HomeRoutes::userInfo);
        s.route("UserInfo/GetUserBankInfo", HomeRoutes::bankInfo);
        s.route("Activity/GetActivityAll", HomeRoutes::activities);
    }

    static Object userInfo(Req req) {
        Account a = req.requireLogin();
        String today = BackendServer.now().substring(0, 10);
        String month = today.substring(0, 7);
        double dayTotal = 0;
        double monthTotal = 0;
        for (Account.RewardRow r : a.rewards) {
            if (r.date.startsWith(today)) {
                dayTotal += r.countMoney();
            }
            if (r.date.startsWith(month)) {
                monthTotal += r.countMoney();
            }
        }
        UserInfoBean b = new UserInfoBean();
        b.UserName = a.displayName();
        b.UserIdentity = a.userIdentity;
        b.UserIdentityName = a.identityName();
        b.Photo = req.server.fileUrl(a.photo == null || a.photo.length() == 0 ? "avatar.png" : a.photo);
        b.Register = a.registerDate;
        b.DayMoney = RewardRoutes.round(dayTotal);
        b.MonthMoney = RewardRoutes.round(monthTotal);
        return b;
    }

    static Object bankInfo(Req req) {
        Account a = req.requireLogin();
        MyInfoBean b = new MyInfoBean();
        b.errorCode = 0;
        b.message = "";
        b.MoneyAmount = a.moneyAmount;
        b.CapitalAmount = a.capitalAmount;
        b.BankStatus = !a.cards.isEmpty();
        b.PwdStatus = a.tradePassword != null && a.tradePassword.length() > 0;
        return b;
    }

    static Object activities(Req req) {
        int page = Math.max(1, req.integer("page", 1));
        int size = req.integer("pageSize", req.integer("rows", ACTIVITY_PAGE_SIZE));
        if (size <= 0) {
            size = ACTIVITY_PAGE_SIZE;
        }
        HomePageListBean b = new HomePageListBean();
        b.errorCode = 0;
        b.message = "";
        b.data = new ArrayList<HomePageBean>();
        int from = (page - 1) * size;
        for (int i = from; i < Math.min(from + size, req.state.activities.size()); i++) {
            State.ActivityItem item = req.state.activities.get(i);
            HomePageBean h = new HomePageBean();
            h.Id = item.id;
            h.ActivityName = item.name;
            h.ActityDesc = item.desc;
            h.InvestAmount = item.investAmount;
            h.WXPoster = req.server.fileUrl(item.poster);
            b.data.add(h);
        }
        return b;
    }
}
