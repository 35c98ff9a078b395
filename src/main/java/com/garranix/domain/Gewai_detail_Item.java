/*
 * Holds one story's details and its comments, using CommonlyComments.Comment for each comment.
 * comments_total is a separate field, not the list's size, and is_followed is the only int among
 * the detail fields.
 */
package com.garranix.domain;

import java.util.List;

/*

 * 类描述：个外详情实体类
 */
public class Gewai_detail_Item {

	public int status;

	public Gewai_detail data;
	public int comments_total;
	public List<CommonlyComments.Comment> comments;

	public class Gewai_detail {
		public String story_id;
		public String story_cover;
		public String story_title;
		public String story_content;
		public String story_pubtime;
		public String total_follows;
		public String total_comments;
		public String total_hits;
		public String share_page;
		public String h5_page;
		public int is_followed;
	}
}
