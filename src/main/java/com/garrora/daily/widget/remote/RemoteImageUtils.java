/*
 * Builds a Spanned with one remote image by wrapping the path in a single img tag and letting
 * Html.fromHtml resolve it through a new RemoteImageParser for the given view, which loads
 * asynchronously.
 */
package com.garrora.daily.widget.remote;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

/**
 * 远端图片工具
 */
public class RemoteImageUtils {

	/**
	 * 获取包含远端图片的Spanned
	 */
	public static Spanned getRemoteImageSpanned(TextView textView, Context context, String path, String tag, int width,
			int height, boolean isEnlarge, boolean resizeEnable) {
		RemoteImageParser parser = new RemoteImageParser(textView, context.getApplicationContext(), path, tag, width, height, isEnlarge,
				resizeEnable);
		return Html.fromHtml("<img src='" + path + "'/>", parser, null);
	}

}
