/*
 * Holds a route list reply: a status, a total, a list of routes and a separate list of events.
 * Every route field, including price and counts, is a string, so any arithmetic needs a conversion
 * first.
 */
package com.garranix.domain;

import java.util.List;

/**
 * 
 * 描述: 线路实体.
 */
public class LineItem {

	public List<Event> events;

	public List<Line> data;
	public int total;
	public int status;

	public class Event {
		public String event_cover;
		public String fk_rid;
		public String event_title;
		public String event_id;
		public String event_link;
		public String event_pubtime;
	}

	public class Line {
		public String total_comments;
		public String route_duration;
		public String rid;
		public String total_hits;
		public String avator;
		public String route_becity;
		public String route_title;
		public String departure_time;
		public String route_encity;
		public String nickname;
		public String theme_title;
		public String route_cover;
		public String route_price;
		public String total_follows;
		public String fk_theme_id;
		public String fk_uid;
		public String route_price_kid;
		public String dtorder;
	}
}
