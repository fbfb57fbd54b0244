/*
 * Reply carrying ResultBean's code and message plus logistics entries.
 */
package com.priberen.xintoumama.bean;

import java.util.List;

/**
 * 物流信息
 */
public class LogisticsInformationListBean extends ResultBean {
	public List<LogisticsInformationBean> data;
}
