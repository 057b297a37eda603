/*
 * Builds request URLs from a base address and a relative path.
 */
package com.garrora.daily.common;

/**
 * 接口地址
 */
public class Constants {

	/** 拼接接口地址与路径 */
	public static String getUrl(String base, String path) {
		if (base.endsWith("/")) {
			return base + path;
		}
		return base + "/" + path;
	}

}
