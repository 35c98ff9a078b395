/*
 * Holds a status code, a total count and a list of comments, each with from and to ids, content
 * text and publish time.
 */
package com.garranix.domain;

import java.util.List;

/*

 * 类描述：评论实体类
 */
public class Comment_Screenage_and_Gewai_item {

	public int status;
	public int total;

	public List<Comment_Screeange_and_Gewai> data;
	
	public class Comment_Screeange_and_Gewai {
		public String comment_id;
		public String fk_from_id;
		public String fk_to_id;
		public String comment_content;
		public String comment_pubtime;
	}
}
