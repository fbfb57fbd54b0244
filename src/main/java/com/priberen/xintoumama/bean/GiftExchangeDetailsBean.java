package com.priberen.xintoumama.bean;

/**
 * 礼品兑换
 */
public class GiftExchangeDetailsBean {

	public String ExchangeDate;// 兑换时间
	/**
	 * Amounts here are strings, so compare or add them only after parsing.
	 */
	public String DeductionAmount;//扣减金额
	public String DeductionDate;//扣减时间
	public String GiftMoney;//礼品订单金额
	public String MemberName;//客户名
	public String MobilePhone;//手机号码
	public String GiftName;//礼品名称
	public String ExchangeType;//兑换方式
	public String RedeemCode;//兑换码

}
