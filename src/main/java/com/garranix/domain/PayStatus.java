/*
 * Holds a status and one object with an order's number and id.
 */
package com.garranix.domain;

public class PayStatus {

	public int status;
	public OrderStatus data;

	public class OrderStatus {
		public String order_no;
		public String order_id;
	}
}
