/*
 * Reply carrying ResultBean's code and message plus monthly statistics rows.
 */
package com.priberen.xintoumama.bean;

import java.util.List;

/**
 * 按月统计
 */
public class CountAllByMonthListBean extends ResultBean {
	public List<CountAllByMonthBean> data;
}
