/*
 * Describes a request for RequestExecutor (URL, params, POST or GET) and receives its outcome
 * through start, success, error and no-network callbacks.
 */
package com.garrora.daily.http;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public interface RequestListener {
	String getRequestUrl();

	RequestParams getRequestData();
	
	boolean isPost();

	boolean showToastOnInvalidRequest();

	void onRequestStart();

	void onRequestSuccess(int statusCode, Header[] headers, String response);

	void onRequestError(boolean fromFailure, int statusCode, Header[] headers, String response, Throwable throwable);

	void onRequestNoNetwork();
}
