/*
 * Order number of a payment started from an H5 page, readable only through its getter.
 */
package com.garranix.common.bean;

/**
 * 
 * 描述: H5页面发起支付的订单.
 */
public class H5PayOrder {

	private String order_no;

	public String getOrder_no() {
		return order_no;
	}
}
