/*
 * Pairs one leader with related routes and reviews, reusing nested types from LeaderItem and
 * Line_detail_Item.
 */
package com.garranix.domain;

import java.util.List;

/*

 * 类描述：领队详情
 */
public class Leader_detail_Item {

	public LeaderItem.Leader data;
	public int status;

	public List<Line_detail_Item.Rel_routes> rel_routes;
	public int rel_routes_total;
	public List<Line_detail_Item.Reviews> reviews;
	public int reviews_total;
}
