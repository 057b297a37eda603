/*
 * Callback for an asynchronous database query, which receives a Cursor or an int error code.
 */
package com.garrora.daily.data.kit;

import android.database.Cursor;

/**
 * 数据库操作异步回调接口
 * 
 */
public interface DbQueryProcess {
	
	public static final int NO_DATA = 1;
	
	public void onSuccess(Cursor c);
	
	public void onFailure(int err);
	
	
}
