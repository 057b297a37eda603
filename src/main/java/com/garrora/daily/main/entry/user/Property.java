/*
 * A single user property, sent as one key-value form field. It adds nothing to KeyValue except a
 * constructor that passes both strings on.
 */
package com.garrora.daily.main.entry.user;

import com.garrora.daily.http.KeyValue;

/**
 * 用户属性（提交到 user 接口的一个表单字段）
 */
public class Property extends KeyValue {

	public Property(String key, String value) {
		super(key, value);
	}

}
