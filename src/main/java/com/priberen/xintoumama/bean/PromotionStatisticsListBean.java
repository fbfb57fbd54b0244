/*
 * Reply carrying ResultBean's code and message plus promotion statistics counts.
 */
package com.priberen.xintoumama.bean;

import java.util.List;

/**
 * 推广统计
 */
public class PromotionStatisticsListBean extends ResultBean {
	public List<PromotionStatisticsBean> data;
}
