/*
 * Reply carrying ResultBean's code and message plus withdrawal record items.
 */
package com.priberen.xintoumama.bean;

import java.util.List;

/**
 * 提现记录
 */
public class CashWithdrawalRecordBean extends ResultBean{
	public List<CashWithdrawalRecordItemBean>  data;
}
