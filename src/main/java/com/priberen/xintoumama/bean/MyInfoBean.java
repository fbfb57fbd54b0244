package com.priberen.xintoumama.bean;

/**
 * 我的信息
 */
public class MyInfoBean extends ResultBean {
	public double MoneyAmount; // 账户可用
	public double CapitalAmount; // 钱包总资产
	/**
	 * These are flags here, while BankCardInfoBean keeps BankStatus as an int.
	 */
	public boolean BankStatus; // 是否添加银行卡
	public boolean PwdStatus; // 是否设置交易密码
}
