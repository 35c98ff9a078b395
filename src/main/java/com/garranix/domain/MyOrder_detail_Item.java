/*
 * Holds a parsed single-order response: a status, an error string and one detail object with
 * order, payment, route, buyer and guide fields as strings, plus a list of per-person entries.
 */
package com.garranix.domain;

import java.util.List;

public class MyOrder_detail_Item {

	public int status;
	public String error;
	public MyOrder_detail data;

	public class MyOrder_detail {

		public String order_no;
		public String order_id;
		public String order_status;
		public String payment;
		public String pay_status;
		public String pay_suctime;
		public String refund_time;
		public String sign_type;
		public String confirm_time;
		public String total_amount;
		public String order_quantity;
		public String order_seats;
		public String order_pubtime;
		public String order_note;
		public String snap_dtime;
		public String snap_price;
		public String snap_price_kid;
		public String snap_title;
		public String avator;
		public String nickname;
		public String uid;
		public String route_duration;
		public String route_price_seat;
		public String route_cover;
		public String fk_rid;
		public String fk_vendor_id;
		public String fk_buyer_id;
		public String guide_avator;
		public String guide_nickname;
		public String guide_id;
		
		/**
		 * One entry per person on the order, typed by the Snap_apls class declared below.
		 */
		public List<Snap_apls> snap_apls;
	}
	
	/**
	 * Non-static inner class, so each instance is tied to an enclosing MyOrder_detail_Item object.
	 */
	public class Snap_apls{

		public String name;
		public String mobile;
		public String card_type;
		public String card_no;
		public String is_kid;
		public String is_pooling;
	}
}
