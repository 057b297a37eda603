/*
 * Stand-in for the LeanCloud IM and push service: push channel subscription. Plain stand-in,
 * no network: the subscribed channels are kept in a set.
 *
 * Static test hook: PushService.getSubscribedChannels() (a copy of the set).
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class PushService {
	private static final Set<String> channels = new HashSet<String>();

	public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> cls) {
		channels.add(channel);
	}

	public static synchronized void unsubscribe(Context context, String channel) {
		channels.remove(channel);
	}

	public static synchronized Set<String> getSubscribedChannels() {
		return new HashSet<String>(channels);
	}
}
