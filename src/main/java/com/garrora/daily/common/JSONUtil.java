/*
 * Holds one shared Gson instance, which Gson allows to be reused across threads.
 */
package com.garrora.daily.common;

import com.google.gson.Gson;

/**
 * JSON 解析
 */
public class JSONUtil {

	public static Gson gson = new Gson();

}
