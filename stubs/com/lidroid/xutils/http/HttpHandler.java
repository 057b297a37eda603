/*
 * Stand-in for the xUtils downloader: the handle HttpUtils.download returns (the app only
 * keeps it).
 */
package com.lidroid.xutils.http;

public class HttpHandler {
}
