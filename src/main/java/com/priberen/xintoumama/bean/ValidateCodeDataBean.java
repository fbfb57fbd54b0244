/*
 * Captcha data: the captcha image string and its code content.
 */
package com.priberen.xintoumama.bean;

public class ValidateCodeDataBean {
	/** 验证码图片 */
	public String CaptchaImg;
	/** 验证码内容 */
	public String Code;
}
