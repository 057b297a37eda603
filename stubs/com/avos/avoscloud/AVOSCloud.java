/*
 * Stand-in for the LeanCloud IM and push service: SDK set-up. Plain stand-in, no network:
 * initialize only keeps the application id it was given.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
	private static String applicationId;

	public static void initialize(Context context, String applicationId, String clientKey) {
		AVOSCloud.applicationId = applicationId;
	}
}
