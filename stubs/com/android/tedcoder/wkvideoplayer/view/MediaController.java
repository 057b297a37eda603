/*
 * Stand-in for the WkVideoPlayer video player view: the player's controller; only its page
 * type (full screen EXPAND or small SHRINK) is used.
 */
package com.android.tedcoder.wkvideoplayer.view;

public class MediaController {
	public enum PageType {
		EXPAND, SHRINK
	}
}
