/*
 * Holds a status, a total and a list of collected routes. Each has the follow fields shared by the
 * other collection lists plus duration, departure time, avatar, uid and price.
 */
package com.garranix.domain;

import java.util.List;

/*

 * 类描述：我的收藏：线路
 */
public class MyCollect_Line_Item {

	public class MyCollect_Line{

		public String duration;
		public String follow_id;
		public String follow_pubtime;
		public String avator;
		public String cover;
		public String departure_time;
		public String id;
		public String rst_cate;
		public String title;
		public String uid;
		public String price;
	}

	public List<MyCollect_Line> data;
	public int status;
	public int total;
}
