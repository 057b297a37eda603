/*
 * Fills a share panel with one link, used both as the title link and as the content link, then
 * shows the panel over the given activity.
 */
package com.garrora.daily.common;

import android.app.Activity;

import com.garrora.daily.share.OnekeyShare;

/**
 * 分享
 */
public class ShareUtil {

	/** 填写分享内容（标题、链接、文字）并显示分享面板 */
	public static void share(Activity activity, OnekeyShare oks, String linkUrl, String title, String text) {
		oks.setTitle(title);
		oks.setTitleUrl(linkUrl);
		oks.setText(text);
		oks.setUrl(linkUrl);
		oks.show(activity);
	}

}
