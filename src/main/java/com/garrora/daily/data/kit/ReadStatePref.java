/*
 * Stores per-article read state as key/value pairs in a private SharedPreferences file named
 * article_read_state. A single shared instance keeps one preferences handle and one reused Editor.
 */
package com.garrora.daily.data.kit;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class ReadStatePref {
	
	private static ReadStatePref sInstance;
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;
	private Context mContext;
	
	/**
	 * The first caller's context creates the instance, and the context passed on any later call is
	 * ignored.
	 */
	public static ReadStatePref getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ReadStatePref(context);
		}
		return sInstance;
	}
	
	public ReadStatePref(Context context) {
		mContext = context;
		mPref = mContext.getSharedPreferences("article_read_state", Context.MODE_PRIVATE);
		// The Editor is created once and reused. Each setter and remove calls commit, which writes
		// synchronously on the calling thread.
		mEditor = mPref.edit();
	}
	
	public void setVal(String key, String value) {
		mEditor.putString(key, value);
		mEditor.commit();
	}
	
	public void setVal(String key, boolean value) {
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}
	
	public void setVal(String key, int value) {
		mEditor.putInt(key, value);
		mEditor.commit();
	}
	
	public Map<String, ?> getAll() {
		return mPref.getAll();
	}
	
	public String getStringVal(String key) {
		// A missing key returns the default: "" here, false for booleans, and 0 for ints.
		return mPref.getString(key, "");
	}
	
	public boolean getBoolVal(String key) {
		return mPref.getBoolean(key, false);
	}
	
	public int getIntVal(String key) {
		return mPref.getInt(key, 0);
	}
	
	public void remove(String key) {
		mEditor.remove(key);
		mEditor.commit();
	}
	
}
