/*
 * Wraps a status, a total and a list of passenger records.
 */
package com.garranix.domain;

import java.util.List;

/*

 * 类描述：常用出游人
 */
public class Commonly_used_passenger_Item {

	public int status;
	public int total;
	public List<Line_detail_order_passenger_item> data;

}
