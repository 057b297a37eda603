/*
 * Stand-in for the xUtils downloader (HttpUtils.download). Small working replacement: it really
 * downloads the URL to the target file on a background thread with HttpURLConnection and calls
 * the RequestCallBack on the main thread: onStart, onLoading(total, current, false) as bytes
 * arrive, then onSuccess(ResponseInfo with the file) or onFailure(HttpException, message).
 * autoResume: a partly downloaded target is continued with a Range request (restarted when the
 * server answers 200). autoRename: when the reply names a file (Content-Disposition filename),
 * the finished file is renamed to that name in the target's folder.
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
	private static final long LOADING_INTERVAL_MS = 100;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpHandler download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callback) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onStart();
					}
				});
				try {
					final File file = fetch(url, new File(target), autoResume, autoRename, callback);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(new ResponseInfo<File>(file));
						}
					});
				} catch (final HttpException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}, "xutils-download");
		thread.start();
		return new HttpHandler(thread);
	}

	private File fetch(String url, File target, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callback) throws HttpException {
		HttpURLConnection conn = null;
		try {
			File dir = target.getAbsoluteFile().getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			long existing = autoResume && target.isFile() ? target.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (existing > 0) {
				conn.setRequestProperty("Range", "bytes=" + existing + "-");
			}
			int code = conn.getResponseCode();
			if (code == 416 && existing > 0) {
				// The range starts at the end: the file is already complete.
				return rename(target, conn, autoRename);
			}
			if (code >= 300) {
				throw new HttpException("HTTP " + code + " for " + url);
			}
			boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
			long current = append ? existing : 0;
			long length = conn.getContentLengthLong();
			final long total = length < 0 ? -1 : current + length;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target, append);
			try {
				byte[] buffer = new byte[8192];
				long lastReport = 0;
				long reported = -1;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (now - lastReport >= LOADING_INTERVAL_MS) {
						lastReport = now;
						reported = current;
						postLoading(callback, total, current);
					}
				}
				if (reported != current) {
					postLoading(callback, total, current);
				}
			} finally {
				out.close();
				in.close();
			}
			return rename(target, conn, autoRename);
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void postLoading(final RequestCallBack<File> callback, final long total, final long current) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onLoading(total, current, false);
			}
		});
	}

	private static File rename(File target, HttpURLConnection conn, boolean autoRename) {
		String disposition = conn.getHeaderField("Content-Disposition");
		if (!autoRename || disposition == null) {
			return target;
		}
		int at = disposition.indexOf("filename=");
		if (at < 0) {
			return target;
		}
		String name = disposition.substring(at + "filename=".length()).replace("\"", "").trim();
		int end = name.indexOf(';');
		if (end >= 0) {
			name = name.substring(0, end).trim();
		}
		name = new File(name).getName();
		if (name.length() == 0) {
			return target;
		}
		File renamed = new File(target.getAbsoluteFile().getParentFile(), name);
		return target.renameTo(renamed) ? renamed : target;
	}
}
