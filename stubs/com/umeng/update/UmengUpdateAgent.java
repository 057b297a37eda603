/*
 * Stand-in for the Umeng app update service. Plain stand-in, no network: update(Context)
 * always answers "no update": the listener gets onUpdateReturned(STATUS_NO_UPDATE, a response
 * with hasUpdate false) on the main thread. setUpdateAutoPopup is ignored, showUpdateDialog shows
 * nothing.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	/** Status of an answer without an update. */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = updateListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse());
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
