/*
 * Stores images on disk in a DiskLruCache directory, with a size limit given by the caller and one
 * value per key, always at index 0. Entries are written in one of two ways: by compressing an
 * in-memory Bitmap as JPEG at quality 70, or by an AsyncTask that copies the raw bytes from an
 * image URL straight into the entry. Each write path opens an editor, streams into it, flushes,
 * then commits. On failure it aborts, so a half-written entry is dropped rather than published.
 * Reads open a snapshot, which is closed in finally on every path.
 */
package com.garrora.daily.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 外部存储缓存策略
 */
public class DiskLruImageCache {

	/**
	 * Opened once in the constructor; every read, write and delete goes through this one handle.
	 */
	private DiskLruCache mDiskCache;
	/**
	 * Compression settings apply only to put(String, Bitmap); URL downloads keep the server's
	 * bytes unchanged.
	 */
	private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
	private int mCompressQuality = 70;
	/**
	 * Passed to DiskLruCache.open; the library discards existing entries in a directory whose
	 * journal records a different app version.
	 */
	private static final int APP_VERSION = 1;
	/**
	 * One value per key, which is why every newOutputStream and getInputStream call uses index 0.
	 */
	private static final int VALUE_COUNT = 1;
	private static final String TAG = DiskLruImageCache.class.getSimpleName();

	public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize) throws IOException {
		File diskCacheDir = IOUtil.getDiskCacheDir(context, uniqueName);
		// Throws IOException if the directory cannot be opened; ImageCacheCenter catches it and
		// runs without a disk layer.
		mDiskCache = DiskLruCache.open(diskCacheDir, APP_VERSION, VALUE_COUNT, diskCacheSize);
	}

	/**
	 * 缓存Bitmap对象
	 */
	public void put(String key, Bitmap bitmap) {
		DiskLruCache.Editor editor = null;
		BufferedOutputStream out = null;

		try {
			// Only one editor per key may be open, so a second concurrent write to the same key is
			// skipped, not queued.
			editor = mDiskCache.edit(key);
			if (editor == null) {
				// 该条目正在被编辑
				return;
			}

			out = new BufferedOutputStream(editor.newOutputStream(0), 8192);

			// compress returns false when encoding fails, and the partial entry is then aborted.
			boolean ret = bitmap.compress(mCompressFormat, mCompressQuality, out);
			if (ret) {
				// The buffered tail must reach the entry file before commit, because the stream is
				// only closed in finally, after commit.
				out.flush();
				mDiskCache.flush();
				editor.commit();
			} else {
				editor.abort();
			}

		} catch (IOException ioe) {
			if (editor != null) {
				try {
					editor.abort();
				} catch (IOException ie) {
				}
			}

		} finally {
			if (out != null) {
				IOUtil.closeQuietly(out);
			}
		}

	}

	/**
	 * Returns at once; the download and the disk write happen later on the AsyncTask, and failures
	 * are not reported back to the caller.
	 */
	public void put(String key, String imgUrl) {
		LoadImageTask task = new LoadImageTask();
		task.execute(key, imgUrl);
	}

	/**
	 * 获取Bitmap对象
	 */
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = null;
		DiskLruCache.Snapshot snapshot = null;

		try {
			// Returns null when the key has no committed entry.
			snapshot = mDiskCache.get(key);

			if (snapshot == null) {
				return null;
			}

			final InputStream in = snapshot.getInputStream(0);
			if (in != null) {
				final BufferedInputStream buffIn = new BufferedInputStream(in, 8192);
				// decodeStream yields null for bytes that are not a decodable image, so a null
				// result also covers such entries.
				bitmap = BitmapFactory.decodeStream(buffIn);
			}

		} catch (IOException ioe) {
			ioe.printStackTrace();

		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}

		return bitmap;
	}

	/**
	 * 是否存在缓存
	 */
	public boolean containsKey(String key) {
		boolean contained = false;
		DiskLruCache.Snapshot snapshot = null;
		try {
			// Opens and immediately closes a snapshot, so a following getBitmap reads the entry a
			// second time.
			snapshot = mDiskCache.get(key);
			contained = snapshot != null;

		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}

		return contained;
	}

	/**
	 * 清空缓存
	 */
	public void clearCache() {
		try {
			// Deletes every stored file and closes the underlying cache.
			mDiskCache.delete();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * 获取硬盘缓存文件夹
	 */
	public File getCacheFolder() {
		return mDiskCache.getDirectory();
	}

	/**
	 * 后台下载图片并写入磁盘缓存
	 */
	private class LoadImageTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Parameter order is key, then URL, matching the execute call in put.
			String key = params[0];
			String imgUrl = params[1];

			if (TextUtils.isEmpty(imgUrl)) {
				return false;
			}
			return download(key, imgUrl);
		}

		/**
		 * 下载图片
		 */
		private boolean download(String key, String urlStr) {
			boolean result = false;

			DiskLruCache.Editor editor = null;
			HttpURLConnection connection = null;
			BufferedInputStream inBuff = null;
			BufferedOutputStream outBuff = null;

			try {
				editor = mDiskCache.edit(key);
				if (editor == null) {
					// 该条目正在被编辑
					return result;
				}

				// A malformed URL throws here, after the editor is already open, which is why that
				// catch also aborts.
				final URL url = new URL(urlStr);
				connection = (HttpURLConnection) url.openConnection();
				final InputStream in = connection.getInputStream();
				inBuff = new BufferedInputStream(in, 8192);
				final OutputStream out = new BufferedOutputStream(editor.newOutputStream(0), 8192);
				outBuff = new BufferedOutputStream(out, 8192);

				byte[] data = new byte[8192];
				int len = 0;
				// Copies in 8192-byte chunks until read returns -1 at end of stream.
				while ((len = inBuff.read(data, 0, data.length)) != -1) {
					outBuff.write(data, 0, len);
				}

				outBuff.flush();
				mDiskCache.flush();
				// Commit comes only after both flushes, so a committed entry holds the complete
				// download.
				editor.commit();
				result = true;

			} catch (MalformedURLException mue) {
				result = false;

				if (editor != null) {
					try {
						editor.abort();
					} catch (IOException ie) {
					}
				}

			} catch (IOException ioe) {
				result = false;

				if (editor != null) {
					try {
						editor.abort();
					} catch (IOException ie) {
					}
				}

			} finally {
				// 关闭资源
				if (inBuff != null) {
					IOUtil.closeQuietly(inBuff);
				}
				if (outBuff != null) {
					IOUtil.closeQuietly(outBuff);
				}
				if (connection != null) {
					connection.disconnect();
				}
			}

			return result;
		}
	}
}
