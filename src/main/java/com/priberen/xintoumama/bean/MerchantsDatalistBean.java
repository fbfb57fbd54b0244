/*
 * Groups three IndustryBean option lists: Industry, Merproperty and Shopway.
 */
package com.priberen.xintoumama.bean;

import java.util.List;

public class MerchantsDatalistBean {
	
	public List<IndustryBean> Industry;
	public List<IndustryBean> Merproperty;
	public List<IndustryBean> Shopway;

}
