package com.garrora.daily.main.entry.user;

import java.io.Serializable;

/**
 * 用户属性（提交到 user 接口的一个表单字段）
 */
public class Property implements Serializable {

	private String key;

	private String value;

	public Property(String key, String value) {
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
