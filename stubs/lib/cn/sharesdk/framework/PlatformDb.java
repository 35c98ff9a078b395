/*
 * Stand-in for ShareSDK (cn.sharesdk), a sign-in and share service no registry serves:
 * what a platform keeps of its signed-in user.
 */
package cn.sharesdk.framework;

public class PlatformDb {
	String userId;

	public String getUserId() {
		return userId;
	}
}
