/*
 * Holds a status and a list of stories, each with id, title, cover, content, publish time and
 * follow, hit and comment counts kept as strings.
 */
package com.garranix.domain;

import java.util.List;

/**
 * 
 * 描述: 个外实体类.
 */
public class GewaiItem {

	public List<GewaiData> data;
	public int status;

	public class GewaiData {
		public String total_follows;
		public String story_title;
		public String story_pubtime;
		public String story_id;
		public String total_hits;
		public String total_comments;
		public String story_cover;
		public String story_content;
	}
}
