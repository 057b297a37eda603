/*
 * Generic reply wrapper: status reports success, data holds the typed payload, and msg has no
 * getter.
 */
package com.garrora.daily.main.entry;

/**
 * 接口返回的统一格式：{"status":1,"msg":"success","data":...}
 */
public class ResultObject<T> {

	/** 1 成功，其它失败 */
	private int status;

	private String msg;

	private T data;

	public int getStatus() {
		return status;
	}

	public T getData() {
		return data;
	}

}
