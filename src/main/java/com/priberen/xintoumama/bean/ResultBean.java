/*
 * Base reply holding a return code and return text, extended by many reply beans.
 */
package com.priberen.xintoumama.bean;

public class ResultBean {
	
	// 返回码
	public int errorCode;
	// 返回文本
	public String message;
}
