/*
 * A named shop opening option with a selection flag, both set by the constructor, marked
 * Serializable.
 */
package com.priberen.xintoumama.bean;

import java.io.Serializable;

/**
 * 开店方式
 */
public class ShopOpenMethodBean  implements Serializable{
	public boolean isSelect;
	public String name;
	
	public ShopOpenMethodBean(String name, boolean  isSelect) {
		super();
		this.isSelect = isSelect;
		this.name = name;
	}
}
