package com.priberen.xintoumama.bean;

/**
 * 邀请码
 */
public class UserGetinviteQRCodeBean {
	/**
	 * Each personal field has a merchant counterpart of the same shape, and all of them are plain
	 * strings, so neither set is parsed here.
	 */
	public String ShareLogoImgUrl; // 分享图标
	public String PerGeneralizeURL; // 个人推广二维码地址
	public String PerGeneralize; // 个人推广二维码
	public String PersonalNum; // 个人推广资源
	public String ShareInstructions; // 描述
	public String ShareTitle; // 推广标题
	public String MerGeneralizeURL; // 商家推广二维码地址
	public String MerGeneralize; // 商家推广二维码
	public String MerchantsNum; // 商家推广资源
	public String PerShareAddress;//个人注册分享地址
	public String MerShareAddress;//商家注册分享地址
	
}
