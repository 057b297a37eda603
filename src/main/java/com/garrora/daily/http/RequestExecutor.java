/*
 * Runs one HTTP request described by a RequestListener. requestData refreshes the common headers,
 * checks for network, then sends a POST or GET with the listener's URL and params through a
 * MyHttpClient. One JsonHttpResponseHandler turns the outcome into listener calls: start, success
 * when the body's status is 1, and error otherwise. A flag on the error call separates transport
 * failures from rejected results. With no network, only onRequestNoNetwork is called and nothing
 * is sent.
 */
package com.garrora.daily.http;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.garrora.daily.common.JSONUtil;
import com.garrora.daily.common.MobileUtils;
import com.garrora.daily.main.entry.ResultObject;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class RequestExecutor {

	private Context context;
	private RequestListener requestListener;
	private MyHttpClient client;

	public RequestExecutor(Context context, RequestListener requestListener) {
		this.context = context;
		this.requestListener = requestListener;
		client = new MyHttpClient(context);
	}

	/**
	 * Extra headers from the list are added once here; a null or empty list adds none, and
	 * requestData later adds the common headers as well.
	 */
	public RequestExecutor(Context context, RequestListener requestListener, List<KeyValue> list) {
		this.context = context;
		this.requestListener = requestListener;
		client = new MyHttpClient(context);
		if (null != list && !list.isEmpty()) {
			for (KeyValue keyValue : list) {
				client.addHeader(keyValue.getKey(), keyValue.getValue());
			}
		}
	}

	public void requestData() {
		// Headers are refreshed before each send so the current ticket goes with every request.
		resetHeaders();
		if (MobileUtils.isNetworkAvailable(context)) {
			if (requestListener.isPost()) {
				client.post(context, requestListener.getRequestUrl(), requestListener.getRequestData(), handler);
			} else {
				client.get(context, requestListener.getRequestUrl(), requestListener.getRequestData(), handler);
			}
		} else {
			requestListener.onRequestNoNetwork();
		}
	}

	public void resetHeaders() {
		client.addHeaders();
	}

	public void cancel() {
		// Cancels the requests started with this executor's context; true lets ones already
		// running be interrupted.
		client.cancelRequests(context, true);
	}

	private JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {
			requestListener.onRequestStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			final String content = response.toString();
			// The body is parsed only to read its status; the listener receives the raw string.
			// For example, a 200 reply whose body has status 0 reaches onRequestError with
			// fromFailure false.
			ResultObject<Object> result = JSONUtil.gson.fromJson(content, new TypeToken<ResultObject<Object>>() {
			}.getType());
			if (result.getStatus() == 1) {
				requestListener.onRequestSuccess(statusCode, headers, content);
			} else {
				if (requestListener.showToastOnInvalidRequest()) {
				}
				requestListener.onRequestError(false, statusCode, headers, content, null);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// Every failure callback passes fromFailure true, setting HTTP or transport errors
			// apart from replies whose status was not 1.
			requestListener.onRequestError(true, statusCode, headers, responseString, throwable);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			Timber.e("Fail to get response");
			// A JSON array error body is not passed on; the listener gets an empty string.
			requestListener.onRequestError(true, statusCode, headers, "", throwable);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// No body (connection refused, timeout) or a JSON object error body.
			requestListener.onRequestError(true, statusCode, headers, errorResponse == null ? "" : errorResponse.toString(), throwable);
		}
	};

}
