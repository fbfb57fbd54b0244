package com.priberen.xintoumama.bean;

/**
 * 首页数据
 */
public class RegisterAllBean {
	public String Createdate; //注册日期
	public String CaptiralMoneyStatus; //状态
	/**
	 * Money and AfterMoney are doubles, while the date and status stay as text.
	 */
	public double Money; //金额
	public double AfterMoney; // 剩余额度
	public String ActityName; // 活动名
}
