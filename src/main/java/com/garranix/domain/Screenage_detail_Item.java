/*
 * Holds a parsed detail response: a status, one entry, its comments with a separate total, a list
 * of related clips and an is_followed flag.
 */
package com.garranix.domain;

import java.util.List;

public class Screenage_detail_Item {

	public int status;
	/**
	 * Kept as an int rather than a boolean.
	 */
	public int is_followed;
	public ScreenageDetail_Data data;
	public List<CommonlyComments.Comment> comments;
	public List<ScreenageDetail_Rel_clips> rel_clips;
	/**
	 * Held apart from the comments list, so nothing here ties this count to that list's size.
	 */
	public int comments_total;

	public class ScreenageDetail_Data {

		public String id;
		public String cate_title;
		public String intro;
		public String cover;
		public String tags;
		public String hits;
		public String fk_cate_id;
		public String addtime;
		public String uuid;
		public String fk_rid;
		public String title;
		public String suffix;
	}

	public class ScreenageDetail_Rel_clips {
		public String tags;
		public String uuid;
		public String intro;
		public String cover;
		public String id;
		public String title;
		public String addtime;
	}


}
