/*
 * Holds one day's title and content, both set once by the constructor.
 */
package com.garranix.domain;

/**
 * 
 * 描述: 子项每天的详情实体.
 */
public class Line_scheduling_day_detail {

	public String title;
	public String content;

	public Line_scheduling_day_detail(String title, String content) {
		super();
		this.title = title;
		this.content = content;
	}
}
