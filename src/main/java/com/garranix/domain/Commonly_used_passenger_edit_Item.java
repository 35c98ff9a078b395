/*
 * Holds only a status code with info and error texts.
 */
package com.garranix.domain;

/*

 * 类描述：编辑常用游客实体类
 */
public class Commonly_used_passenger_edit_Item {

	public int status;
	public String info;
	public String error;
}
