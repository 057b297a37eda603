/*
 * Stand-in for the WkVideoPlayer video player view: one format (e.g. "720P") of a video and
 * its URL (the format name is ignored).
 */
package com.android.tedcoder.wkvideoplayer.model;

public class VideoUrl {
	private String formatUrl;

	public void setFormatName(String formatName) {
	}

	public void setFormatUrl(String formatUrl) {
		this.formatUrl = formatUrl;
	}

	public String getFormatUrl() {
		return formatUrl;
	}
}
