package com.priberen.xintoumama.bean;

/**
 * 商家认证 上传成功返回信息
 */
public class UpIdentityCarInfoBean {
	/**
	 * IsLicense reads false when the reply leaves it unset.
	 */
	public boolean IsLicense;// 判断经营执照是否填写
	public String ImgSide; // 显示错误上传图标那一方 
	public String IdCardPhotoAURL; // 身份证正面图片
	public String IdCardPhotoBURL; // 身份证反面图片
	public String LicensePhotoURL; // 营业执照图片
}
