package com.priberen.xintoumama.bean;

/**
 * 营销统计
 */
public class PartnerStatisticsBean {
	public String UserName; // 用户名
	public String Phone; // 手机号
	public String Area; // 地区
	/**
	 * Counts and amounts are strings here, unlike the int counts in PromotionStatisticsBean.
	 */
	public String Register; // 注册人数
	public String FristAmount; // 首投金额
	public String Recommender; // 推荐人
	public String FirstNumber; // 首投人数 
	public String Merchant; // 新增商家(个)
	public String Agent; // 代言人(个)
	public String Parnter; // 合伙人(个)
	public String MerchantsName; // 商家名称
}
