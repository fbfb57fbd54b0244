package com.priberen.xintoumama.bean;

/**
 * 活动列表
 */
public class HomePageBean {
	public String ActityDesc;// 描述
	/**
	 * Id is an int, so an object never filled reads 0.
	 */
	public int Id;// id
	public String ActivityName;// 活动名
	public double InvestAmount;// 投资金额
	public String WXPoster;// 图片
}
