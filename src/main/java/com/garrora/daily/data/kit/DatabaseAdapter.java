/*
 * Lazily builds a single shared adapter on the application context, and that adapter owns one
 * QBSQLiteHelper for collection.db at version 1. Table classes such as UserDao get their helper
 * through getSQLiteHelper, so they all share the same database connection.
 */
package com.garrora.daily.data.kit;

import android.content.Context;

import com.garrora.daily.data.table.QBSQLiteHelper;
import com.garrora.daily.main.app.DailyApplication;

/**
 * 数据库适配器, 所有表的操作均需要通过此类获取对应的SQLiteHelper. <br/>
 * 
 */
public class DatabaseAdapter {
	
	/** 全局对象 **/
	private static DatabaseAdapter sInstance;
	
	/** SQLite操作对象 **/
	private QBSQLiteHelper mHelper;
	
	/** APP全局上下文，避免内存泄漏 **/
	private Context mAppContext;
	
	/** 数据库文件名 **/
	private final String DB_NAME = "collection.db";
	
	/** 数据库版本 **/
	private final int DB_VERSION = 1;
	
	public DatabaseAdapter(Context context) {
		// Keeping only the application context means the helper never pins an Activity.
		mAppContext = context.getApplicationContext();
		mHelper = new QBSQLiteHelper(mAppContext, DB_NAME, DB_VERSION);
	}
	
	public static DatabaseAdapter getInstance() {
		if (sInstance == null) {
			// The first call builds the adapter from the global application object, and every
			// later call returns that same instance.
			sInstance = new DatabaseAdapter(DailyApplication.getInstance());
		}
		return sInstance;
	}
	
	public QBSQLiteHelper getSQLiteHelper() {
		return mHelper;
	}
}
