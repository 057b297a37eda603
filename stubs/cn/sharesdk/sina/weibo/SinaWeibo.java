/*
 * Stand-in for the ShareSDK sign-in/share service: the SinaWeibo platform (see Platform for the
 * stand-in account and test hooks).
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo() {
		super(NAME);
	}
}
