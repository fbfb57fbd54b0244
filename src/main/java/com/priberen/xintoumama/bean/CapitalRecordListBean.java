/*
 * One capital record row, with amount, redeem code and time all kept as strings.
 */
package com.priberen.xintoumama.bean;

public class CapitalRecordListBean {
	public String Amount; // 金额
	public String RedeemCode; // 兑换码
	public String TradeTime; // 时间
}
