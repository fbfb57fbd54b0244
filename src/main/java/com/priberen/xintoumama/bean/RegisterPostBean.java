package com.priberen.xintoumama.bean;

/**
 * 报单接口
 */
public class RegisterPostBean {
	/**
	 * Does not extend ResultBean, so it cannot be handled as one.
	 */
	public int ErrorCode;// 错误码
	public boolean IsAuth; // 是否需要实名认证
	public boolean IsImei; // 商家登陆标识
	public String AuthToken; // 认证令牌
	public String mobileNo;// 手机号
	public int UserType;// 用户类型
	public boolean IsLock;// 是否锁定
	public boolean Identitystate;// 店铺选择判断
	public String LockedMessage;// 提示内容
}
