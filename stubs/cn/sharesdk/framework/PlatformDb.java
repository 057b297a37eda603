/*
 * Stand-in for the ShareSDK sign-in/share service: the signed-in account of a Platform
 * (user id, nickname, icon URL), filled by Platform.showUser and cleared by removeAccount.
 */
package cn.sharesdk.framework;

public class PlatformDb {
	String userId;
	String userName;
	String userIcon;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
