package com.priberen.xintoumama.bean;

/**
 * 单日奖励
 */
public class SingleDayRewardBean {
	public String Register; // 注册人数
	public String FirstNumber; //首投人数
	public String FirstThrow; //首投金额
	public String SecondAmount; //二投金额
	public String PackAmount; //打包金额
	public String CountMoney; //总计
	public String CreateDate; //创建时间
	/**
	 * Amount is the only numeric field; the other totals are kept as text.
	 */
	public double Amount; //奖励金额
}
