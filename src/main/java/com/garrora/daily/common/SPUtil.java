/*
 * Wraps one private SharedPreferences file with typed getters and setters for the login ticket,
 * uid, profile, stage, device id and base-info JSON. Every write calls commit, so the value is
 * already stored when the setter returns, and listeners on the same file, such as the one in
 * PersonalCenterActivity, fire once for each setter. Most getters return "", 0 or false when a key
 * was never written; getMainUrl falls back to a string resource instead.
 */
package com.garrora.daily.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrora.daily.R;

/**
 * 本地存储（SharedPreferences "daily_sp"）
 */
public class SPUtil {

	/**
	 * Public so that other classes can open the same file by name and listen for changes.
	 */
	public static final String SP_NAME = "daily_sp";

	private static final String KEY_TICKET = "ticket";
	private static final String KEY_UID = "uid";
	private static final String KEY_MAIN_URL = "main_url";
	/**
	 * Only read in this class; the write happens through putString with this key name.
	 */
	private static final String KEY_USER_PROP_UID = "key_user_prop_uid";
	private static final String KEY_AVATAR = "avatar";
	private static final String KEY_NICKNAME = "nickname";
	private static final String KEY_SEX = "sex";
	private static final String KEY_BASE_INFO = "base_info";
	private static final String KEY_LOCAL_SID = "local_sid";
	private static final String KEY_LOGIN_THIRD = "login_third";
	private static final String KEY_DEVICE_ID = "device_id";

	/**
	 * Kept so getMainUrl can resolve its default string resource.
	 */
	private Context mContext;
	private SharedPreferences mSp;

	public SPUtil(Context context) {
		mContext = context;
		mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Public so callers can write any key; commit blocks until the write is done.
	 */
	public void putString(String key, String value) {
		mSp.edit().putString(key, value).commit();
	}

	public String getTicket() {
		return mSp.getString(KEY_TICKET, "");
	}

	public void setTicket(String ticket) {
		putString(KEY_TICKET, ticket);
	}

	public String getUid() {
		return mSp.getString(KEY_UID, "");
	}

	public void setUid(String uid) {
		putString(KEY_UID, uid);
	}

	/** 接口地址，默认为 api_base_url */
	public String getMainUrl() {
		// The resource default applies only while KEY_MAIN_URL is unset, and no method in this
		// class writes that key.
		return mSp.getString(KEY_MAIN_URL, mContext.getString(R.string.api_base_url));
	}

	/** 由 DailyApplication.registerChannels 以 "key_user_prop_uid" 写入 */
	public String getUserPropUid() {
		return mSp.getString(KEY_USER_PROP_UID, "");
	}

	public String getAvatar() {
		return mSp.getString(KEY_AVATAR, "");
	}

	public void setAvatar(String avatar) {
		putString(KEY_AVATAR, avatar);
	}

	public String getNickName() {
		return mSp.getString(KEY_NICKNAME, "");
	}

	public void setNickName(String nickName) {
		putString(KEY_NICKNAME, nickName);
	}

	/** "男" / "女" */
	public String getSex() {
		return mSp.getString(KEY_SEX, "");
	}

	public void setSex(String sex) {
		putString(KEY_SEX, sex);
	}

	public String getBaseInfo() {
		return mSp.getString(KEY_BASE_INFO, "");
	}

	public void setBaseInfo(String baseInfo) {
		putString(KEY_BASE_INFO, baseInfo);
	}

	/** 0 未选，1 高中，2 初中 */
	public int getLocalSid() {
		return mSp.getInt(KEY_LOCAL_SID, 0);
	}

	public void setLocalSid(int sid) {
		// Stored with putInt, so it must be read with getInt; a string stored under this key would
		// make getInt throw ClassCastException.
		mSp.edit().putInt(KEY_LOCAL_SID, sid).commit();
	}

	/** 无 ANDROID_ID 时生成并保存的设备号 */
	public String getDeviceId() {
		return mSp.getString(KEY_DEVICE_ID, "");
	}

	public void setDeviceId(String deviceId) {
		putString(KEY_DEVICE_ID, deviceId);
	}

	public boolean isLoginThird() {
		return mSp.getBoolean(KEY_LOGIN_THIRD, false);
	}

	public void setLoginThird(boolean loginThird) {
		mSp.edit().putBoolean(KEY_LOGIN_THIRD, loginThird).commit();
	}

}
