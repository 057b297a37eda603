/*
 * Stand-in for the WkVideoPlayer video player view: one video with its URLs (one per format);
 * the name is ignored.
 */
package com.android.tedcoder.wkvideoplayer.model;

import java.util.ArrayList;

public class Video {
	private ArrayList<VideoUrl> videoUrl;

	public void setVideoName(String videoName) {
	}

	public void setVideoUrl(ArrayList<VideoUrl> videoUrl) {
		this.videoUrl = videoUrl;
	}

	public ArrayList<VideoUrl> getVideoUrl() {
		return videoUrl;
	}
}
