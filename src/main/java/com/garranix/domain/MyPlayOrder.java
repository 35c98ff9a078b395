/*
 * Holds a parsed order-list response in which each order item carries its own status, price, dates
 * and count as strings, plus a nested snapshot of the theme it was placed for.
 */
package com.garranix.domain;

import java.util.List;

public class MyPlayOrder {

	public int status;
	public List<OrderItem> data;

	public class OrderItem {
		public String orders_id;
		public String orders_serial_id;
		public String orders_status;
		public String orders_actual_price;
		public String orders_expire_time;
		public String orders_theme_id;
		public String orders_pcs;
		public String orders_theme_start_date;
		public String orders_theme_expire_date;
		public String orders_pubtime;
		public String ct;

		/**
		 * Snapshot of the theme's title, price, location and dates, kept with the order item.
		 */
		public OrdersSnapshot orders_snapshot;
	}

	public class OrdersSnapshot {
		public String theme_title;
		public String theme_cover;
		public String theme_price;
		public String theme_intro;
		public String theme_address;
		public String theme_lng;
		public String theme_lat;
		public String theme_category_id;
		public String theme_amb;
		public String theme_merchant_id;
		public String theme_start_date;
		public String theme_expire_date;
	}
}
