package com.priberen.xintoumama.bean;

/**
 * 物流信息
 */
public class LogisticsInformationBean {
	public String GiftName; // 礼品名称
	public String ExpressNo; // 物流单号 
	public String FristNumber; // 电话
	public String ExpressName; // 快递名
	public String RecipientPhone; // 手机号
	public String Recipient; // 收件人
	public String RecipientAddress; // 地址
	/**
	 * DeliveryStatus is a raw int code; 0 is also what an unset object holds.
	 */
	public int  DeliveryStatus; // 状态
}
