package com.priberen.xintoumama.bean;

/**
 * 展示认证信息
 */
public class ShowPerInformationBean {
	
	public String UserName;// 账户
	public String  IdCardNo; //身份证号
	public String Province;// 省
	public String City;// 市 
	public String Area;// 区
	public String ShopAddress;// 店铺地址
	public String UserPhoto;// 上传图片
	public String License;  // 营业执照
	public String MerchantsName; //商家名称
	public String Industry;// 业务
	public String Attribute; //属性
	public String Mode; //模式
	/**
	 * UserType and ShopAmount are ints and read 0 when unset; all other fields are strings.
	 */
	public int UserType; //用户类型
	public int ShopAmount;  //授权数量
}
