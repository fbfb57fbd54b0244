package com.priberen.xintoumama.bean;

/**
 * Repeats errorCode and message instead of extending ResultBean, so it is not a ResultBean.
 */
public class ValidateCodeBean {
	public int errorCode;// 返回码
	public String message;// 返回文本
	public String Cookie;//  服务端需要存储的信息
	/** 数据实体 */
	public ValidateCodeDataBean data;


}
