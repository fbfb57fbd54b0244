/*
 * Reply carrying ResultBean's code and message plus single day reward rows.
 */
package com.priberen.xintoumama.bean;

import java.util.List;

/**
 * 单日奖励
 */
public class SingleDayRewardListBean extends ResultBean {
	public List<SingleDayRewardBean> data;
}
