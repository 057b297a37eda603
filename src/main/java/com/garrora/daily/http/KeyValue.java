/*
 * Immutable key/value pair for headers or form fields; it is Serializable, so it can be put into
 * an Intent or Bundle.
 */
package com.garrora.daily.http;

import java.io.Serializable;

/**
 * 键值对（请求头、表单字段）
 */
public class KeyValue implements Serializable {

	private String key;

	private String value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

}
