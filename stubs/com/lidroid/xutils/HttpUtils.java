/*
 * Stand-in for the xUtils downloader (HttpUtils.download). Small working replacement: it really
 * downloads the URL to the target file on a background thread with HttpURLConnection and calls
 * the RequestCallBack on the main thread: onStart, onLoading(total, current, false) as bytes
 * arrive, then onSuccess(ResponseInfo with the file) or onFailure(HttpException, message); after
 * HttpHandler.cancel() the transfer stops and no further callback is delivered.
 * autoResume and autoRename are ignored: the app downloads only to a path that does not exist
 * yet, and the API server names no file in its replies.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpHandler download(final String url, final String target, boolean autoResume,
			boolean autoRename, final RequestCallBack<File> callback) {
		final HttpHandler handler = new HttpHandler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				post(handler, new Runnable() {
					@Override
					public void run() {
						callback.onStart();
					}
				});
				try {
					final File file = fetch(url, new File(target), handler, callback);
					post(handler, new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(new ResponseInfo<File>(file));
						}
					});
				} catch (final HttpException e) {
					post(handler, new Runnable() {
						@Override
						public void run() {
							callback.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}, "xutils-download").start();
		return handler;
	}

	/** Runs the callback on the main thread unless the download was cancelled by then. */
	private void post(final HttpHandler handler, final Runnable callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!handler.isCancelled()) {
					callback.run();
				}
			}
		});
	}

	private File fetch(String url, File target, HttpHandler handler, final RequestCallBack<File> callback) throws HttpException {
		HttpURLConnection conn = null;
		try {
			target.getAbsoluteFile().getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpException("HTTP " + code + " for " + url);
			}
			final long total = conn.getContentLengthLong();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				long current = 0;
				int n;
				while ((n = in.read(buffer)) != -1 && !handler.isCancelled()) {
					out.write(buffer, 0, n);
					current += n;
					final long loaded = current;
					post(handler, new Runnable() {
						@Override
						public void run() {
							callback.onLoading(total, loaded, false);
						}
					});
				}
			} finally {
				out.close();
				in.close();
			}
			if (handler.isCancelled()) {
				target.delete(); // no resume here: a cancelled transfer leaves no partial file
				throw new HttpException("cancelled: " + url);
			}
			return target;
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
