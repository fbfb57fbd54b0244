/*
 * Reply carrying ResultBean's code and message plus capital record rows.
 */
package com.priberen.xintoumama.bean;

import java.util.List;

/**
 * 收支记录
 */
public class CapitalRecordDataBean extends ResultBean {
	public List<CapitalRecordListBean> data;
}
