/*
 * Stand-in for the LeanCloud IM and push service: an IM client. Plain stand-in, no network:
 * open and close always succeed, calling done(this, null) on the main thread.
 */
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

public class AVIMClient {
	public static AVIMClient getInstance(String clientId) {
		return new AVIMClient();
	}

	public void open(AVIMClientCallback callback) {
		answer(callback);
	}

	public void close(AVIMClientCallback callback) {
		answer(callback);
	}

	private void answer(final AVIMClientCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.done(AVIMClient.this, null);
			}
		});
	}
}
