/*
 * Pairs a left string and a right string, both set by the constructor.
 */
package com.priberen.xintoumama.bean;

public class TwoStringBean {
	public String leftStr;
	public String rightStr;
	public TwoStringBean(String leftStr, String rightStr) {
		super();
		this.leftStr = leftStr;
		this.rightStr = rightStr;
	}

}
