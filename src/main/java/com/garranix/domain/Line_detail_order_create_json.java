/*
 * Traveller data for an order submission: identity card, adult or child and car-pooling flags as
 * "1" or "0" strings, mobile and name.
 */
package com.garranix.domain;

/**
 * 
 * 描述: 提交订单时的游客信息.
 */
public class Line_detail_order_create_json {

	public String card_no;
	public String card_type;
	/** "1" 成人, "0" 儿童 */
	public String is_kid;
	/** "1" 拼车, "0" 自备车辆 */
	public String is_pooling;
	public String mobile;
	public String name;
	/** 尚未分到价格套餐 */
	public boolean hasAdd = true;

	/**
	 * Arguments are stored as given, without checks, and hasAdd always starts true.
	 */
	public Line_detail_order_create_json(String card_no, String card_type, String is_kid, String is_pooling,
			String mobile, String name) {
		this.card_no = card_no;
		this.card_type = card_type;
		this.is_kid = is_kid;
		this.is_pooling = is_pooling;
		this.mobile = mobile;
		this.name = name;
	}

	public void setHasAdd(boolean hasAdd) {
		this.hasAdd = hasAdd;
	}
}
