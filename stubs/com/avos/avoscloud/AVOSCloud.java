/*
 * Stand-in for the LeanCloud IM and push service: SDK set-up. Plain stand-in, no network:
 * initialize does nothing.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
	public static void initialize(Context context, String applicationId, String clientKey) {
	}
}
