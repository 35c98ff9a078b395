/*
 * Holds one similar route's iv_image, title, day and start_day strings, set once by the
 * constructor.
 */
package com.garranix.domain;

/**
 * 描述: 相似路线实体.
 */
public class Line_detail_similar_route_Item {

	public String iv_image;
	public String title;
	public String day;
	public String start_day;

	public Line_detail_similar_route_Item(String iv_image, String title,
			 String day,String start_day) {
		super();
		this.iv_image = iv_image;
		this.title = title;
		this.day = day;
		this.start_day=start_day;
	}
}
