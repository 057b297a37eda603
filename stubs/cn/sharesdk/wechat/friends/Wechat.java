/*
 * Stand-in for the ShareSDK sign-in/share service: the Wechat platform (see Platform for the
 * stand-in account and test hooks).
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public Wechat() {
		super(NAME);
	}
}
