package com.priberen.xintoumama.bean;

/**
 * 推广统计
 */
public class PromotionStatisticsBean {

	/**
	 * All counts are ints and start at 0 when not set.
	 */
	public int FirstNumber;// 首投人数
	public int Agent;//代言
	public int Parent;//合伙人
	public int Register;//新增人数
	public int Merchant;//新增商家

}
