package com.priberen.xintoumama.bean;

/**
 * 提现记录
 */
public class CashWithdrawalRecordItemBean {
	
	public String OpenBankName;// 银行名
	public String OpenName;// 开户名
	public String CreateDate;// 提现时间
	public double CashMoney;// 提现金额
	/**
	 * CapitalStatus is a raw int code, and 0 is also the unset value.
	 */
	public int CapitalStatus;// 状态
}
