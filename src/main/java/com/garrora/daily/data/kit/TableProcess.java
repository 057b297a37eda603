package com.garrora.daily.data.kit;

import android.database.sqlite.SQLiteDatabase;

import com.garrora.daily.data.exception.QBDatabaseException;

/**
 * 数据表操作接口
 * 
 */
public interface TableProcess {
	
	/**
	 * 数据表创建
	 * 
	 * @param db
	 * @throws QBDatabaseException
	 */
	public void create(SQLiteDatabase db) throws QBDatabaseException;
	/**
	 * 数据表删除（及其索引）
	 * 
	 * @param db
	 * @throws QBDatabaseException
	 */
	public void drop(SQLiteDatabase db) throws QBDatabaseException;
}
