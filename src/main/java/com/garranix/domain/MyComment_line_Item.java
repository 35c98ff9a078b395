/*
 * Wraps a status, a total and a list of MyComment_line reviews.
 */
package com.garranix.domain;

import java.util.List;

/**
 * 
 * 描述: 我的点评(线路)实体类.
 */
public class MyComment_line_Item {

	public int status;
	public int total;

	public List<MyComment_line> data;

}
