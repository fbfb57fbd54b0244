/*
 * Stands in for the app's backend (see BackendServer): the caller's gift orders (exchanges and
 * deductions, newest first) and their deliveries, whose express company and number the user fills
 * in (gift/UpdateLogistics marks the delivery as shipped).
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
