/*
 * A checked database error that extends Throwable directly, so callers must declare it or catch
 * it.
 */
package com.garrora.daily.data.exception;

/**
 * 数据库操作异常
 */
public class QBDatabaseException extends Throwable{
	
	public QBDatabaseException() {
	}

	public QBDatabaseException(String msg) {
		super(msg);
	}
	
}
