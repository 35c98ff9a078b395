/*
 * Holds a status and a list of letters, each with sender avatar, nickname, uid, message text, send
 * time and a hasNewMessage flag.
 */
package com.garranix.domain;

import java.util.List;

/*

 * 类描述：我的消息：信
 */
public class MyMessage_letter_Item {

	public class MyMessage_letter{

		public String avator;
		public String nickname;
		public String sendtime;
		public String uid;
		public String message;
		/**
		 * 是否有未读消息
		 */
		public boolean hasNewMessage;
	}

	public int status;
	public List<MyMessage_letter> data;

}
