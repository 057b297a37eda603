/*
 * Returns the default app theme style whatever context is passed in.
 */
package com.garrora.daily.common;

import android.content.Context;

import com.garrora.daily.R;

/**
 * 主题
 */
public class ThemeHelper {

	/** 当前主题（默认日间） */
	public static int getTheme(Context context) {
		return R.style.AppTheme_Default;
	}

}
