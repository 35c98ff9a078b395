/*
 * Holds a status, a total and a list of comments that also carry author uid, avatar and nickname
 * plus a related id and title; Gewai_detail_Item reuses Comment.
 */
package com.garranix.domain;

import java.util.List;

/*

 * 类描述：精华点评实体类
 */
public class CommonlyComments {

	public int status;
	public int total;

	public List<Comment> data;

	public class Comment {
		public String comment_id;
		public String fk_from_id;
		public String fk_to_id;
		public String comment_content;
		public String comment_pubtime;
		public String uid;
		public String avator;
		public String nickname;
		public String rel_id;
		public String rel_title;
	}
}
