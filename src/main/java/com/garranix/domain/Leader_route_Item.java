/*
 * Holds a status and a list of related routes with their total.
 */
package com.garranix.domain;

import java.util.List;

/*

 * 类描述：领队旗下线路实体
 */
public class Leader_route_Item {

	public int status;

	public List<Line_detail_Item.Rel_routes> rel_routes;
	public int rel_routes_total;

}
