/*
 * Holds the signed-in user in a single instance created on first use. clearLoginInfo drops that
 * instance, so the next currentUser call builds an empty one. isVerify requires user type "1", and
 * isLogin requires a non-empty email.
 */
package com.garranix.common.tools;

import com.garranix.common.bean.UserInfo;

public class UserLoginfo {

	private static UserLoginfo loginfo = null;

	UserInfo user = null;

	private UserLoginfo(){}

	public UserInfo getUser() {
		return user;
	}
	public void setUser(UserInfo user) {
		this.user = user;
	}
	public static UserLoginfo currentUser(){
		if(loginfo == null){
			loginfo = new UserLoginfo();
		}
		return loginfo;
	}
	public static void clearLoginInfo(){
		loginfo = null;

	}

	// currentUser() may create an instance before any user is set
	public static boolean isVerify(){
		return loginfo != null && loginfo.user != null && loginfo.user.getUserType().equals("1");
	}
	public static boolean isLogin(){
		return loginfo !=  null && loginfo.user != null && loginfo.user.getEmail().length() > 0;
	}

	public void printInfo() {
		System.out.println("email ==" + this.user.getEmail());
	}
}
