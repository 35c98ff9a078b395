/*
 * Holds a status and a keyed map of filter nodes; each node nests its own sub map, forming a tree.
 */
package com.garranix.domain;

import java.util.Map;

public class Screenage_filter_Item {
	
	public int status;
	public Map<String, Screenage_filter> data;
	
	public class Screenage_filter {
		public String id;
		public String title;
		public Map<String, Screenage_filter> sub;
	}
}
