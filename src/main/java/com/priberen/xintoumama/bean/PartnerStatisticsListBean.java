/*
 * Reply carrying ResultBean's code and message plus partner statistics rows.
 */
package com.priberen.xintoumama.bean;

import java.util.List;

/**
 * 营销统计
 */
public class PartnerStatisticsListBean extends ResultBean {
	public List<PartnerStatisticsBean> data;
}
