/*
 * Stand-in for the WkVideoPlayer video player view. Plain stand-in: a FrameLayout holding a
 * VideoView; loadMultipleVideo hands the chosen video's chosen format URL to the VideoView
 * (seeks to seekTime, starts it), close() stops it. No controller UI; the callback hears
 * onPlayFinish when the VideoView completes. Page type and auto-hide are ignored.
 */
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.android.tedcoder.wkvideoplayer.model.Video;

import java.util.ArrayList;

public class SuperVideoPlayer extends FrameLayout {
	private final VideoView videoView;
	private VideoPlayCallbackImpl videoPlayCallback;

	public SuperVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		videoView = new VideoView(context);
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (videoPlayCallback != null) {
					videoPlayCallback.onPlayFinish();
				}
			}
		});
	}

	public void setVideoPlayCallback(VideoPlayCallbackImpl videoPlayCallback) {
		this.videoPlayCallback = videoPlayCallback;
	}

	public void setPageType(MediaController.PageType pageType) {
	}

	public void setAutoHideController(boolean autoHideController) {
	}

	public void loadMultipleVideo(ArrayList<Video> videoList, int selectVideo, int selectFormat, int seekTime) {
		String url = videoList.get(selectVideo).getVideoUrl().get(selectFormat).getFormatUrl();
		videoView.setVideoURI(Uri.parse(url));
		if (seekTime > 0) {
			videoView.seekTo(seekTime);
		}
		videoView.start();
	}

	public void close() {
		videoView.stopPlayback();
	}

	public interface VideoPlayCallbackImpl {
		void onCloseVideo();

		void onSwitchPageType();

		void onPlayFinish();
	}
}
