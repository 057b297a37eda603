/*
 * Reads device, app, network and screen facts for the rest of the app. The device id is worked out
 * once and then kept in a static field. Because it is read through the app singleton,
 * DailyApplication.onCreate must have run before the first call. The network checks query
 * ConnectivityManager for the active network on every call.
 */
package com.garrora.daily.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.garrora.daily.main.app.DailyApplication;

import java.util.UUID;

/**
 * 设备与网络信息
 */
public class MobileUtils {

	/**
	 * Filled on the first getDeviceId call and never reset, so later changes to ANDROID_ID or to
	 * the stored id are not seen in this process.
	 */
	private static String sDeviceId = null;

	/** 设备号：ANDROID_ID，取不到时为首次生成并保存的 UUID */
	public static String getDeviceId() {
		if (sDeviceId == null) {
			DailyApplication app = DailyApplication.getInstance();
			String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
			// When ANDROID_ID is empty, the id stored in SPUtil is reused, so the same fallback
			// survives restarts; a new id is made only when that is empty too.
			if (TextUtils.isEmpty(id)) {
				SPUtil spUtil = app.getSpUtil();
				id = spUtil.getDeviceId();
				if (TextUtils.isEmpty(id)) {
					// A random UUID with its dashes removed, which leaves 32 hex characters.
					id = UUID.randomUUID().toString().replace("-", "");
					spUtil.setDeviceId(id);
				}
			}
			sDeviceId = id;
		}
		return sDeviceId;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/** versionName */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package yields "" instead of an exception.
			return "";
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static boolean isWifiType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// True only when connected and the active network type is TYPE_WIFI, so mobile data
		// returns false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 屏幕宽度（px） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** "宽*高"（px） */
	public static String getScreenResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Gives width and height in pixels, for example "1080*1920".
		return dm.widthPixels + "*" + dm.heightPixels;
	}

}
