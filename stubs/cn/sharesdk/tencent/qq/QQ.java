/*
 * Stand-in for the ShareSDK sign-in/share service: the QQ platform (see Platform for the
 * stand-in account and test hooks).
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public static final String NAME = "QQ";

	public QQ() {
		super(NAME);
	}
}
