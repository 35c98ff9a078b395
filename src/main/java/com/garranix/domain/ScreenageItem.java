/*
 * Holds a parsed listing response with a status, an info string, a main list of entries and a
 * separate recommends list that uses a smaller field set.
 */
package com.garranix.domain;

import java.util.List;

public class ScreenageItem {

	public int status;
	public List<ScreenageData> data;
	/**
	 * Recommended entries lack the category, route and suffix fields that the main data entries
	 * have.
	 */
	public List<ScreenageTopData> recommends;
	public String info;

	public class ScreenageData {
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

	public class ScreenageTopData {
		public String tags;
		public String uuid;
		public String intro;
		public String cover;
		public String id;
		public String title;
		public String addtime;
	}

}
