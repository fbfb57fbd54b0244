/*
 * Stands in for the app's backend (see BackendServer): the caller's gift orders (exchanges and
 * deductions, newest first) and their deliveries, whose express company and number the user fills
 * in (gift/UpdateLogistics marks the delivery as shipped). A scanned redeem code (State.redeemCodes)
 * is used up by gift/MaterialExchange or gift/CouponDeduction and becomes the caller's gift order.
 */
package com.priberen.xintoumama.standin;

import com.priberen.xintoumama.bean.GiftExchangeDetailsBean;
import com.priberen.xintoumama.bean.GiftExchangeDetailsListBean;
import com.priberen.xintoumama.bean.LogisticsInformationBean;
import com.priberen.xintoumama.bean.LogisticsInformationListBean;

import java.util.ArrayList;
import java.util.List;

public class GiftRoutes {

    static void register(BackendServer s) {
        s.route("gift/GetGiftMaterialList", req -> giftOrders(req, "material"));
        s.route("gift/GetGiftCouponList", req -> giftOrders(req, "coupon"));
        s.route("gift/GetLogisticsList", GiftRoutes::logistics);
        s.route("gift/UpdateLogistics", GiftRoutes::updateLogistics);
        s.route("gift/MaterialExchange", req -> redeem(req, "material"));
        s.route("gift/CouponDeduction", req -> redeem(req, "coupon"));
    }

    static Object redeem(Req req, String kind) {
        Account a = req.requireLogin();
        State.RedeemCode c = req.state.redeemCodes.get(req.str("redeemCode", ""));
        if (c == null || !kind.equals(c.kind)) {
            return BackendServer.result(1, "material".equals(kind) ? "无效的兑换码" : "无效的抵扣码");
        }
        if (c.used) {
            return BackendServer.result(2, "该码已使用");
        }
        Account member = req.state.account(c.phone);
        Account.GiftOrder g = new Account.GiftOrder();
        g.kind = kind;
        g.memberName = member.displayName();
        g.mobilePhone = member.phone;
        g.redeemCode = c.code;
        g.date = BackendServer.now();
        if ("material".equals(kind)) {
            g.giftName = c.giftName;
            g.giftMoney = c.giftMoney;
            g.exchangeType = "到店兑换";
        } else {
            g.deductionAmount = Double.parseDouble(req.str("deductionAmount", "0"));
        }
        c.used = true;
        a.giftOrders.add(g);
        return BackendServer.result(0, "material".equals(kind) ? "兑换成功" : "抵扣成功");
    }

    static Object giftOrders(Req req, String kind) {
        Account a = req.requireLogin();
        List<Account.GiftOrder> orders = new ArrayList<Account.GiftOrder>();
        for (Account.GiftOrder g : a.giftOrders) {
            if (kind.equals(g.kind)) {
                orders.add(g);
            }
        }
        orders = Account.newestFirst(orders);
        GiftExchangeDetailsListBean b = new GiftExchangeDetailsListBean();
        b.errorCode = 0;
        b.message = "";
        b.data = new ArrayList<GiftExchangeDetailsBean>();
        for (Account.GiftOrder g : orders) {
            GiftExchangeDetailsBean d = new GiftExchangeDetailsBean();
            d.MemberName = g.memberName;
            d.MobilePhone = g.mobilePhone;
            d.RedeemCode = g.redeemCode;
            if ("material".equals(kind)) {
                d.GiftName = g.giftName;
                d.ExchangeDate = g.date;
                d.GiftMoney = RewardRoutes.money(g.giftMoney);
                d.ExchangeType = g.exchangeType;
            } else {
                d.DeductionDate = g.date;
                d.DeductionAmount = RewardRoutes.money(g.deductionAmount);
            }
            b.data.add(d);
        }
        return b;
    }

    static Object logistics(Req req) {
        Account a = req.requireLogin();
        LogisticsInformationListBean b = new LogisticsInformationListBean();
        b.errorCode = 0;
        b.message = "";
        b.data = new ArrayList<LogisticsInformationBean>();
        for (Account.Logistics l : a.logistics) {
            LogisticsInformationBean d = new LogisticsInformationBean();
            d.FristNumber = l.orderNo;
            d.GiftName = l.giftName;
            d.Recipient = l.recipient;
            d.RecipientPhone = l.recipientPhone;
            d.RecipientAddress = l.recipientAddress;
            d.ExpressName = l.expressName == null ? "" : l.expressName;
            d.ExpressNo = l.expressNo == null ? "" : l.expressNo;
            d.DeliveryStatus = l.status;
            b.data.add(d);
        }
        return b;
    }

    static Object updateLogistics(Req req) {
        Account a = req.requireLogin();
        String orderNo = req.str("fristNumber", "");
        String expressName = req.str("expressName", "");
        String expressNo = req.str("expressNo", "");
        Account.Logistics row = null;
        for (Account.Logistics l : a.logistics) {
            if (l.orderNo.equals(orderNo)) {
                row = l;
            }
        }
        if (row == null) {
            return BackendServer.result(1, "订单不存在");
        }
        if (row.status == 1) {
            return BackendServer.result(2, "该订单已发货");
        }
        if (expressName.length() == 0) {
            return BackendServer.result(3, "请填写快递公司");
        }
        if (expressNo.length() == 0) {
            return BackendServer.result(3, "请填写快递单号");
        }
        row.expressName = expressName;
        row.expressNo = expressNo;
        row.status = 1;
        return BackendServer.result(0, "保存成功");
    }
}
