/*
 * Small file helpers for the disk cache: pick a cache folder, close streams while ignoring errors,
 * and empty a directory tree.
 */
package com.garrora.daily.cache;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * IO 工具
 */
public class IOUtil {

	/** 缓存目录（外部缓存目录可用时优先）下的子目录 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache directory is used instead; the subfolder itself is not created here.
		File cacheDir = context.getExternalCacheDir();
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return new File(cacheDir, uniqueName);
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				// Close failures are swallowed, so callers can use this in finally blocks without
				// raising a second exception.
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	/** 删除目录下的全部内容（目录本身保留） */
	public static void deleteContents(File dir) throws IOException {
		// listFiles returns null for a path that is not a directory or on an I/O error; both are
		// reported as IOException.
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IOException("not a readable directory: " + dir);
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subdirectories are emptied first because File.delete fails on a non-empty
				// directory; the first failed delete stops the walk and leaves the remaining
				// entries in place.
				deleteContents(file);
			}
			if (!file.delete()) {
				throw new IOException("failed to delete file: " + file);
			}
		}
	}

}
