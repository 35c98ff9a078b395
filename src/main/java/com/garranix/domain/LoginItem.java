/*
 * Holds a login reply: a status and a Login that groups user info, an access token with its
 * expired and token_id values, and guide application state. In that application state, audit is an
 * int and the rest are strings.
 */
package com.garranix.domain;

/**
 * 
 * 描述: 登录实体.
 */
public class LoginItem {

	public int status;
	public Login data;

	public class Userinfo {
		public String uid;
		public String nickname;
		public String mobile;
		public String email;
		public String state;
		public String active;
		public String avator;
	}

	public class Access_token {
		public String token;
		public String expired;
		public String token_id;
	}

	public class Login {
		public Userinfo userinfo;
		public Access_token access_token;
		public Guide_apply guide_apply;
	}

	public class Guide_apply {
		public int audit;
		public String auditime;
		public String auditmsg;
		public String guide_regtime;
		public String state;
	}
}
