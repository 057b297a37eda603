/*
 * Stand-in for the ShareSDK sign-in/share service: one sign-in platform (QQ, Wechat, SinaWeibo
 * extend it). Plain stand-in, no network and no client app.
 *
 * showUser(...) signs in one stand-in account for the platform: it fills getDb() with the
 * account's user id, nickname and icon URL and calls the listener's onComplete(this,
 * ACTION_USER_INFOR, an empty map) on the main thread. SSOSetting is accepted and ignored.
 *
 * Static test hooks (per platform name, e.g. QQ.NAME):
 *   Platform.setStandInAccount(name, userId, userName, userIcon)  signs in this account instead
 *   Platform.setStandInFailure(name, throwable)   onError(this, ACTION_USER_INFOR, throwable)
 *                                                  instead, e.g. new QQClientNotExistException()
 *                                                  or new WechatClientNotExistException()
 *   Platform.resetStandIn()                        back to the default accounts, no failures
 * Default accounts: QQ "qq_1001"/"QQ读者", Wechat "wx_2001"/"微信读者",
 * SinaWeibo "wb_3001"/"微博读者", icon http://localhost:8080/files/avatar_u1.png.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private static final String DEFAULT_ICON = "http://localhost:8080/files/avatar_u1.png";
	private static final HashMap<String, String[]> accounts = new HashMap<String, String[]>();
	private static final HashMap<String, Throwable> failures = new HashMap<String, Throwable>();

	static {
		resetStandIn();
	}

	public static synchronized void setStandInAccount(String platformName, String userId, String userName, String userIcon) {
		accounts.put(platformName, new String[] {userId, userName, userIcon});
		failures.remove(platformName);
	}

	public static synchronized void setStandInFailure(String platformName, Throwable error) {
		failures.put(platformName, error);
	}

	public static synchronized void resetStandIn() {
		failures.clear();
		accounts.clear();
		accounts.put("QQ", new String[] {"qq_1001", "QQ读者", DEFAULT_ICON});
		accounts.put("Wechat", new String[] {"wx_2001", "微信读者", DEFAULT_ICON});
		accounts.put("SinaWeibo", new String[] {"wb_3001", "微博读者", DEFAULT_ICON});
	}

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	public void showUser(String account) {
		final Throwable failure;
		final String[] user;
		synchronized (Platform.class) {
			failure = failures.get(name);
			user = accounts.get(name);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (failure != null) {
					listener.onError(Platform.this, ACTION_USER_INFOR, failure);
					return;
				}
				db.userId = user[0];
				db.userName = user[1];
				db.userIcon = user[2];
				listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
			}
		});
	}

	public void removeAccount(boolean removeCookie) {
		db.userId = null;
		db.userName = null;
		db.userIcon = null;
	}

	/** Share parameters a share-content callback may edit; the stand-in carries none. */
	public static class ShareParams {
	}
}
