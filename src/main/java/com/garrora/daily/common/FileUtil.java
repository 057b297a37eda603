/*
 * String helpers that split file paths and URLs into name, base name and suffix, map a suffix to a
 * bitmap compress format, and join path segments into a File.
 */
package com.garrora.daily.common;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;

/**
 * 文件名与路径工具
 */
public class FileUtil {

	public static boolean isFileExist(String path) {
		// A null or empty path counts as missing without touching the file system.
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/** 地址最后一段，如 http://a/b/c.png?x=1 -> c.png */
	public static String getNameFromUrl(String url) {
		if (url == null) {
			return "";
		}
		// The query string is cut off first, so a '/' inside it never becomes the name; with no
		// '/', lastIndexOf gives -1 and the whole path is returned.
		int end = url.indexOf('?');
		if (end < 0) {
			end = url.length();
		}
		String path = url.substring(0, end);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** 文件名（不含目录） */
	public static String getFilename(String path) {
		return getNameFromUrl(path);
	}

	/** 文件名（不含目录与扩展名） */
	public static String getFileBasename(String path) {
		String name = getFilename(path);
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a leading-dot name whole: ".nomedia" stays ".nomedia", while "a.b.png"
		// gives "a.b".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** 扩展名（小写，不含点），没有时为 "" */
	public static String getFileSuffix(String path) {
		String name = getFilename(path);
		int dot = name.lastIndexOf('.');
		// Here the test is dot >= 0, so ".nomedia" gives "nomedia", and "A.PNG" gives "png".
		return dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
	}

	/** 扩展名对应的压缩格式 */
	public static Bitmap.CompressFormat format(String suffix) {
		if ("png".equalsIgnoreCase(suffix)) {
			return Bitmap.CompressFormat.PNG;
		} else if ("webp".equalsIgnoreCase(suffix)) {
			return Bitmap.CompressFormat.WEBP;
		}
		// Any other suffix, including "" and "jpg", falls back to JPEG.
		return Bitmap.CompressFormat.JPEG;
	}

	/** parent/names[0]/names[1]... */
	public static File getFile(File parent, String... names) {
		File file = parent;
		// An empty names array returns parent itself.
		for (String name : names) {
			file = new File(file, name);
		}
		return file;
	}

}
