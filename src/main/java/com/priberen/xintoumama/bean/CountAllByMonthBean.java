package com.priberen.xintoumama.bean;

/**
 * 按月统计
 */
public class CountAllByMonthBean {
	public String RegName; // 用户名
	public String MobilePhone; // 手机号
	public String FirstDate; // 首投时间
	/**
	 * FirstAmount is numeric while the dates beside it stay as text.
	 */
	public double FirstAmount; // 首投金额 
	public String CreateDate; // 注册时间
	public String UserIdentityName; // 用户身份名称
}
