/*
 * Holds a status, a list of sign-ups and a list of groups. Each sign-up has user fields,
 * pay_status and a snap_apls list typed from MyOrder_detail_Item. In GroupList, recent is an int
 * while count and status are strings.
 */
package com.garranix.domain;

import java.util.List;

/*

 * 类描述：我的线路详情和报名动态实体类
 */
public class MyLine_detail_apply_Item {

	public class MyLine_detail_apply{

		public String avator;
		public String nickname;
		public String pay_status;

		public List<MyOrder_detail_Item.Snap_apls> snap_apls;
		public String uid;
	}
	public class GroupList{		

			public int recent;
			public String group_go_time;
			public String group_id;
			public String group_sign_count;
			public String group_status;
		}

	public int status;
	public List<MyLine_detail_apply> data;
	public List<GroupList> group_list;


}
