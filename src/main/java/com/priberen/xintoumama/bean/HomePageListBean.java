/*
 * Reply carrying ResultBean's code and message plus activity list entries.
 */
package com.priberen.xintoumama.bean;

import java.util.List;

/**
 * 活动列表
 */
public class HomePageListBean extends ResultBean {
	public List<HomePageBean> data;
}
