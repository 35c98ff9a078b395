/*
 * Holds a status, a total count and a list of reviews typed by Line_detail_Item.Reviews.
 */
package com.garranix.domain;

import java.util.List;

public class ReviewsItem {

	public int status;
	public int total;
	public List<Line_detail_Item.Reviews> data;

}
