/*
 * An AsyncHttpClient that reads the device id, OS version, phone model and app version once, at
 * construction. addHeaders attaches them to requests together with the stored ticket. The OS
 * version is sent with an android_ prefix.
 */
package com.garrora.daily.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.garrora.daily.common.MobileUtils;
import com.garrora.daily.main.app.DailyApplication;

import timber.log.Timber;

public class MyHttpClient extends AsyncHttpClient {

	private String deviceId;
	private String os_ver;
	private String device_model;
	private String app_ver;

	public MyHttpClient(Context context) {
		super();
		deviceId = MobileUtils.getDeviceId();
		os_ver = "android_" + MobileUtils.getOsVersion();
		device_model = MobileUtils.getPhoneModel();
		app_ver = MobileUtils.getAppVersion(context);
	}

	/**
	 * The ticket is read from SPUtil on each call rather than cached, so calling this before every
	 * request sends the latest value.
	 */
	public void addHeaders() {
		Timber.e("DeviceID=" + deviceId);

		addHeader("ticket", DailyApplication.getInstance().getSpUtil().getTicket());
		addHeader("deviceid", deviceId);
		addHeader("osver", os_ver);
		addHeader("devicemodel", device_model);
		addHeader("appver", app_ver);
	}

}
