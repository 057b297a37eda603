/*
 * Debounces taps with one process-wide timestamp shared by every caller.
 */
package com.garrora.daily.common;

/**
 * 防止快速重复点击
 */
public class ClickUtil {

	private static final long INTERVAL = 500;

	private static long lastClickTime = 0;

	/** 距上次点击不足 500ms 时返回 true */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// A rejected tap does not move lastClickTime, so taps at t, t+300 and t+600 ms give false,
		// true, false.
		if (time - lastClickTime < INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

}
