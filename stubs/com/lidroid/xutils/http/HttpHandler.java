/*
 * Stand-in for the xUtils downloader: the handle HttpUtils.download returns. cancel() stops the
 * transfer and drops the callbacks not yet delivered.
 */
package com.lidroid.xutils.http;

public class HttpHandler {
	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
