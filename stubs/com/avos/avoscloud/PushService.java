/*
 * Stand-in for the LeanCloud IM and push service: push channel subscription. Plain stand-in,
 * no network: subscribe and unsubscribe do nothing.
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {
	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
	}

	public static void unsubscribe(Context context, String channel) {
	}
}
