/*
 * A named option with a selection flag, marked Serializable.
 */
package com.priberen.xintoumama.bean;

import java.io.Serializable;

public class IndustryBean  implements Serializable{
	public String name;
	public boolean  isSelect;
}
