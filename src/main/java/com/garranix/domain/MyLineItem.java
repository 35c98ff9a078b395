/*
 * Holds a status, a total and a list of the user's routes. Each route has id, audit state, cities,
 * cover, duration, price, publish time and title, with follows and sign_up counts kept as strings.
 */
package com.garranix.domain;

import java.util.List;

/*

 * 类描述：我的线路列表实体
 */
public class MyLineItem {

	public class MyLine{

		public String follows;
		public String rid;
		public String route_audit;
		public String route_becity;
		public String route_cover;
		public String route_duration;
		public String route_encity;
		public String route_price;
		public String route_pubtime;
		public String route_title;
		public String sign_up;
	}

	public int status;
	public int total;
	public List<MyLine> data;

}
