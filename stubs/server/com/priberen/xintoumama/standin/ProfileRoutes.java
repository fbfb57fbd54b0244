/*
 * Stands in for the app's backend (see BackendServer): what the "my" tab's own screens read: the
 * caller's fund records (BankInfo/GetCapitalRecordList, for CapitalRecordActivity) and its identity
 * as completed through the identity screens (UserInfo/GetPerInformation, for UserInformationActivity).
 */
package com.priberen.xintoumama.standin;

import com.priberen.xintoumama.bean.CapitalRecordDataBean;
import com.priberen.xintoumama.bean.CapitalRecordListBean;
import com.priberen.xintoumama.bean.ShowPerInformationBean;
import com.priberen.xintoumama.config.ApiConfig;

import java.util.ArrayList;
import java.util.List;

public class ProfileRoutes {

    static void register(BackendServer s) {
        s.route("BankInfo/GetCapitalRecordList", ProfileRoutes::capitalRecords);
        s.route("UserInfo/GetPerInformation", ProfileRoutes::perInformation);
    }

    /** The caller's income and expense records, newest first. */
    static Object capitalRecords(Req req) {
        Account a = req.requireLogin();
        List<Account.CapitalRecord> list = Account.newestFirst(a.capitalRecords);
        CapitalRecordDataBean b = new CapitalRecordDataBean();
        b.errorCode = 0;
        b.message = "";
        b.data = new ArrayList<CapitalRecordListBean>();
        for (Account.CapitalRecord r : list) {
            CapitalRecordListBean d = new CapitalRecordListBean();
            d.Amount = r.amount;
            d.RedeemCode = r.redeemCode;
            d.TradeTime = r.date;
            b.data.add(d);
        }
        return b;
    }

    /** The caller's identity; the merchant fields only for a merchant. */
    static Object perInformation(Req req) {
        Account a = req.requireLogin();
        ShowPerInformationBean b = new ShowPerInformationBean();
        b.UserType = a.userType;
        b.UserName = a.userName;
        b.IdCardNo = a.idCardNo;
        if (a.userType == ApiConfig.userTypeMerchant) {
            b.MerchantsName = a.merchantsName;
            b.Industry = a.industry;
            b.Attribute = a.attribute;
            b.Mode = a.mode;
            b.ShopAmount = a.shopAmount;
            b.Province = a.province;
            b.City = a.city;
            b.Area = a.area;
            b.ShopAddress = a.shopAddress;
            b.License = a.license;
        }
        return b;
    }
}
