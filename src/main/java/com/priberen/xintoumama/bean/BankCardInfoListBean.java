/*
 * Reply carrying ResultBean's code and message plus a bank card list.
 */
package com.priberen.xintoumama.bean;

import java.util.List;

/**
 * 我的卡包
 */
public class BankCardInfoListBean extends ResultBean {
	public List<BankCardInfoBean> data;
}
