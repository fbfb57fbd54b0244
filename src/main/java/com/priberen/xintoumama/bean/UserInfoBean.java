package com.priberen.xintoumama.bean;

/**
 *          我的基础信息
 */
public class UserInfoBean {

	public String UserName;// 用户名
	public String UserIdentityName;// 用户身份名称
	public String Photo; // 头像
	public String Register; // 注册时间
	/**
	 * DayMoney and MonthMoney are doubles, while Register is a date kept as text.
	 */
	public double DayMoney;//日收入
	public double MonthMoney;//  月收入
	public int UserIdentity; // 当前用户身份

}
