/*
 * Holds a status and a list of route id and title pairs, both as strings.
 */
package com.garranix.domain;

import java.util.List;

public class My_Message_Letter_Filter_Item {

	public int status;
	public List<My_Message_Letter_Filter> data;

	public class My_Message_Letter_Filter {
		public String rid;
		public String route_title;
	}
}
