/*
 * Hashes the UTF-8 bytes of a string with MD5 through Commons Codec.
 */
package com.garrora.daily.common;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5 摘要
 */
public class MD5Utils {

	/** 32 位小写十六进制 */
	public static String md5(String str) {
		return DigestUtils.md5Hex(str);
	}

}
