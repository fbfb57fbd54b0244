package com.priberen.xintoumama.bean;

/**
 * 手机验证码
 */
public class CallPhoneCodeBean {
	
	public boolean IsValidateMobile;// 是否需要手机验证码
	public String phone;//手机号
	/**
	 * WaitOfSecond counts seconds; 0 is also what an unset object holds.
	 */
	public int WaitOfSecond;// 等待秒数
	public boolean Result;// 是否成功
	public String Message;// 提示信息
}
