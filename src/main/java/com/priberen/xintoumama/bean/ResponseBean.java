package com.priberen.xintoumama.bean;

/**
 * 带data的bean基类
 * 
 * @param <T>
 */
public class ResponseBean<T> extends ResultBean {
	/**
	 * 数据
	 */
	public T data;
}
