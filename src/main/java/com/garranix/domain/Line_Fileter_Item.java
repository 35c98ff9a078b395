/*
 * Holds route filter choices: themes, departure-time options as value and title pairs, top search
 * strings and a status.
 */
package com.garranix.domain;

import java.util.List;

/*

 * 类描述：线路筛选条件基础模型数据
 */
public class Line_Fileter_Item {

	public List<Theme> theme;

	public List<Dtime> dtime;

	public int status;

	public List<String> top_search;

	public class Theme {
		public String theme_id;
		public String theme_title;
	}

	/**
	 * An inner class with a constructor, so new needs an enclosing Line_Fileter_Item instance.
	 */
	public class Duration {
		public Duration(String duration_id, String duration_title) {
			super();
			this.duration_id = duration_id;
			this.duration_title = duration_title;
		}
		public String duration_id;
		public String duration_title;
	}

	public class Dtime {
		public String value;
		public String title;
	}
}
