/*
 * Holds a status with info and error texts and the newly added passenger record.
 */
package com.garranix.domain;

/*

 * 类描述：新增常用出游人
 */
public class Line_detail_order_passenger_add_item {

	public int status;
	public String info;
	public String error;
	public Line_detail_order_passenger_item new_apl;
}
