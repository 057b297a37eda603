/*
 * Stand-in for the xUtils downloader: the handle HttpUtils.download returns (it holds the
 * download's thread).
 */
package com.lidroid.xutils.http;

public class HttpHandler {
	private final Thread thread;

	public HttpHandler(Thread thread) {
		this.thread = thread;
	}
}
