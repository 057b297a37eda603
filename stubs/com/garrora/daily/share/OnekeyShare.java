/*
 * Stand-in for ShareSDK's one-key share module (its other files, CustomerLogo, OnekeyShareTheme,
 * ShareContentCustomizeCallback, ThemeShareCallback, are in src/main/java beside this package).
 * Plain stand-in, no UI: show(Context) only records this share as the last one shown.
 *
 * Static test hooks: OnekeyShare.getLastShown() (null until show is called) and
 * OnekeyShare.clearLastShown(); the getters read what the setters were given (the customize
 * callback is accepted and ignored).
 */
package com.garrora.daily.share;

import android.content.Context;

public class OnekeyShare {
	private static OnekeyShare lastShown;

	private String title;
	private String titleUrl;
	private String text;
	private String url;

	public static synchronized OnekeyShare getLastShown() {
		return lastShown;
	}

	public static synchronized void clearLastShown() {
		lastShown = null;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
	}

	public void show(Context context) {
		synchronized (OnekeyShare.class) {
			lastShown = this;
		}
	}

	public String getTitle() {
		return title;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}
}
