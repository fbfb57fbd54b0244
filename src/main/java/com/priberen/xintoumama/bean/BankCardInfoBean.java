package com.priberen.xintoumama.bean;

/**
 * 银行卡
 */
public class BankCardInfoBean {
	
	public String BankNo;  // 卡号
	public String BankName;// 银行名
	public int BankStatus;// 银行卡状态
	public int BankId;// 银行ID
	public String BankAddress;// 银行地址
	/**
	 * amount has no initial value, so an unfilled card reads 0.0.
	 */
	public double amount;
	

}
