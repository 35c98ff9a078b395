/*
 * Holds the full detail of one route together with related routes, clips and reviews, their totals
 * and the follow state. Line_detail keeps most values as strings, but its features map, custom
 * prices and departure groups use nested types. Every nested class here is inner, not static, so
 * building one with new needs an enclosing Line_detail_Item.
 */
package com.garranix.domain;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 
 * 描述: 线路详情数据实体.
 */
public class Line_detail_Item {

	/**
	 * The route record itself; the lists below sit beside it rather than inside it.
	 */
	public Line_detail data;

	public List<Rel_routes> rel_routes;

	public List<Rel_clips> rel_clips;

	public List<Reviews> reviews;

	/**
	 * Counts come in mixed types: total_signed, hits and total_fav are strings, while
	 * reviews_total and rel_routes_total are ints.
	 */
	public String total_signed;
	public int is_followed;
	public String hits;

	public String total_fav;
	public int status;
	public int reviews_total;
	public int rel_routes_total;

	public class Line_detail {

		public String h5page;
		public String route_status;
		/**
		 * Features keyed by string, each value a Route_feature with title, detail and src;
		 * route_features_text is a separate plain string list.
		 */
		public Map<String, Route_feature> route_features;
		public String guide_avator;
		public String route_supplies;
		public List<String> route_features_text;
		public String route_km;
		public String guide_nickname;
		public String route_price_seat;
		public String route_audit;
		public String route_pubtime;
		public String route_deadline;
		public String share_page;
		public String route_price_kid;
		public String route_duration;
		public String route_becity;
		public String route_title;
		public String route_price;
		public String fk_uid;
		public String route_off_reason;
		public String route_tags;
		public String theme_title;
		public String rid;
		public String route_dr_time;
		public String route_byo;
		public String route_notice;
		public String route_encity;
		public String fk_theme_id;
		public String route_template;
		public String route_promo;
		public String route_vehicle_note;
		public String fk_event_id;
		public String departure_time;
		/**
		 * The route's price options as ZJPrice entries.
		 */
		public List<ZJPrice> custom_price;
		public String route_lastime;
		public String route_cover;
		public String route_upper;
		public String route_discount;
		public String route_agency;
		public String route_departure_venue;
		public String route_lower;
		/**
		 * Departure groups as ZJDates entries.
		 */
		public List<ZJDates> route_group;

		public String route_subtitle;
		public boolean is_active;
		public int pooling_price;
		public String now_deadline;
	}

	/**
	 * The fixed serialVersionUID of 1 means field changes are not caught by an id mismatch when
	 * older serialized data is read.
	 */
	public class ZJPrice implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * 描述： 价格格式：0 已选中价格 1 可选价格.
		 */
		public int number;
		/**
		 * 成人个数
		 */
		public int adult_total;
		/**
		 * 儿童个数
		 */
		public int child_total;
		/**
		 * 价格
		 */
		public double price_value;
		/**
		 * 价格id
		 */
		public String price_id;
		/**
		 * 价格名称
		 */
		public String price_title;
	}

	/**
	 * Also Serializable with fixed id 1; the sign-up count and status are ints, while the go time
	 * and group id are strings.
	 */
	public class ZJDates implements Serializable {

		private static final long serialVersionUID = 1L;

		public String group_go_time;
		public String group_id;
		public int group_sign_count;
		public int group_status;

	}

	/**
	 * Two rates and two contents per review, all strings; Leader_detail_Item also uses this type.
	 */
	public class Reviews {
		public String review_id;
		public String uid;
		public String nickname;
		public String pubtime;
		public String review_rate1;
		public String review_rate2;
		public String avator;
		public String review_content1;
		public String review_content2;
	}

	/**
	 * One related clip with cover, id, addtime, uuid and title strings.
	 */
	public class Rel_clips {
		public String cover;
		public String id;
		public String addtime;
		public String uuid;
		public String title;
	}

	/**
	 * Value type of the route_features map.
	 */
	public class Route_feature {

		public String detail;
		public String title;
		public String src;

	}

	/**
	 * Shared with Leader_detail_Item and Leader_route_Item; price and duration are strings.
	 */
	public class Rel_routes {
		public String cover;
		public String rid;
		public String price;
		public String title;
		public String duration;
		public String departure_time;
	}

}
