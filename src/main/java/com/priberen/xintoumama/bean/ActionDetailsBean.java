/*
 * Holds one detail entry: a title, body text, an image, and a flag saying whether the entry shows
 * an image.
 */
package com.priberen.xintoumama.bean;

/**
 *		详情基础bean
 */
public class ActionDetailsBean {
	 public String title;// 标题
	 public String content;// 正文内容
	 public String img;// 图片
	 public boolean  isImg;// 是否为图片

	public ActionDetailsBean(String title, String content, String img, boolean isImg) {
		super();
		this.title = title;
		this.content = content;
		this.img = img;
		this.isImg = isImg;
	}
}
