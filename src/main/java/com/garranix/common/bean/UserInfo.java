/*
 * User data holding a user type and an email, exposed only through getters.
 */
package com.garranix.common.bean;

/**
 * 
 * 描述: 用户信息.
 */
public class UserInfo {

	private String userType;
	private String email;

	public String getUserType() {
		return userType;
	}

	public String getEmail() {
		return email;
	}
}
