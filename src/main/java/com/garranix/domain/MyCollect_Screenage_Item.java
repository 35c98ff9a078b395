/*
 * Same shape as MyCollect_Gewai_Item: a status, a total and entries with cover, ids, follow time,
 * rst_cate and title.
 */
package com.garranix.domain;

import java.util.List;

/*

 * 类描述：我的碎片
 */
public class MyCollect_Screenage_Item {

public class MyCollect_Screenage{

	public String cover;
	public String follow_id;
	public String follow_pubtime;
	public String id;
	public String rst_cate;
	public String title;
}

	public int total;
	public int status;
	public List<MyCollect_Screenage> data;



}
