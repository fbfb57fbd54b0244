/*
 * Reply carrying ResultBean's code and message plus gift exchange rows.
 */
package com.priberen.xintoumama.bean;

import java.util.List;

/**
 * 礼品兑换
 */
public class GiftExchangeDetailsListBean extends ResultBean {
	public List<GiftExchangeDetailsBean> data;
}
