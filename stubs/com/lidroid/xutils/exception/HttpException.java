/*
 * Stand-in for the xUtils downloader: the error a download reports (an HTTP status of 300 or
 * more, or the I/O error that stopped it).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause.toString(), cause);
	}
}
