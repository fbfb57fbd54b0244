package com.priberen.xintoumama.bean;

/**
 * 活动详情分享bean
 */
public class ActivityDetailsShareBean extends ResultBean {
	
	/**
	 * errorCode and message come from ResultBean, so one object carries both the reply code and the
	 * share content.
	 */
	public String WXPoster;// 海报
	public String ActivityQRCode;// 二维码
	public String RewardDesc;// 奖励说明
	public String ActityDesc;// 活动简介
	public String ShopStickers;// 商家贴纸
	public String ShopPendulum;   //  商家摆件
	
}
