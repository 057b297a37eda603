/*
 * Stand-in for the ShareSDK sign-in/share service: the entry point. getPlatform gives one
 * Platform per name (QQ, Wechat, SinaWeibo; null for other names); initSDK and
 * removeCookieOnAuthorize do nothing. Test hooks are on Platform.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	static {
		for (Platform platform : new Platform[] {new QQ(), new Wechat(), new SinaWeibo()}) {
			platforms.put(platform.getName(), platform);
		}
	}

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return platforms.get(name);
	}

	public static void removeCookieOnAuthorize(boolean remove) {
	}
}
