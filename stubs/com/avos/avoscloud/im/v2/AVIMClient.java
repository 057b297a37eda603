/*
 * Stand-in for the LeanCloud IM and push service: an IM client, one per client id.
 * Plain stand-in, no network: open and close always succeed, calling done(this, null) on the
 * main thread.
 */
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import java.util.HashMap;

public class AVIMClient {
	private static final HashMap<String, AVIMClient> clients = new HashMap<String, AVIMClient>();

	private final String clientId;

	private AVIMClient(String clientId) {
		this.clientId = clientId;
	}

	public static synchronized AVIMClient getInstance(String clientId) {
		AVIMClient client = clients.get(clientId);
		if (client == null) {
			client = new AVIMClient(clientId);
			clients.put(clientId, client);
		}
		return client;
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
