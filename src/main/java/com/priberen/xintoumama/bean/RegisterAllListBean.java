/*
 * Reply carrying ResultBean's code and message plus RegisterAllBean rows.
 */
package com.priberen.xintoumama.bean;

import java.util.List;

/**
 * 首页数据
 */
public class RegisterAllListBean extends ResultBean {
	public List<RegisterAllBean> data;
}
