/*
 * Holds a list of keywords with their search counts, both as strings, and has no status field.
 */
package com.garranix.domain;

import java.util.List;

public class Search_Instance_Item {
	
	public List<Search_Instance> data;
	
	public class Search_Instance{
		public String keywords;
		public String search_count;
	}

}
