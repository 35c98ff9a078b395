/*
 * Holds a parsed order-list response: an integer status and a list of orders whose amounts,
 * quantities and ids are all strings.
 */
package com.garranix.domain;

import java.util.List;

public class MyOrderItem {

	public int status;
	/**
	 * Each entry is one order summary with its route title, cover and route id.
	 */
	public List<Order> data;

	public class Order {
		public String order_id;
		public String order_no;
		public String pay_status;
		public String order_status;
		public String total_amount;
		public String order_quantity;
		public String order_pubtime;
		public String route_cover;
		public String route_title;
		public String fk_rid;
	}
}
