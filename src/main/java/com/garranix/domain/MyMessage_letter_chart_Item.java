/*
 * Holds a status and one conversation: a User with avatar, nickname and uid, a list of MSG entries
 * and cur_msg_total. In each MSG, from_route and message_type are ints, while sender_id, user_id
 * and sendtime are strings.
 */
package com.garranix.domain;

import java.util.List;

/*

 * 类描述：我的消息-信：聊天
 */
public class MyMessage_letter_chart_Item {

	public class MSG{

		public int from_route;
		public String message;
		public int message_type;
		public String sender_id;
		public String sendtime;
		public String user_id;
	}
	public class User{
		public String avator;
		public String nickname;
		public String uid;
	}
	public class MyMessage_letter_chart{
		public int cur_msg_total;
		public List<MSG> msg;
		public User user;
	}

	public int status;
	public com.garranix.domain.MyMessage_letter_chart_Item.MyMessage_letter_chart data;

}
