package com.garrora.daily.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garrora.daily.data.entry.UserEntry;
import com.garrora.daily.data.kit.DatabaseAdapter;
import com.garrora.daily.data.table.QBSQLiteHelper;
import com.garrora.daily.main.entry.base.User;

/**
 * 用户表（user）的管理操作
 * 
 */
public class UserDao {
	
	/** 单例对象 **/
	private static UserDao sInstance;
	
	/** 数据库帮助类 **/
	private QBSQLiteHelper mDbHelper;
	
	private UserDao() {
		mDbHelper = DatabaseAdapter.getInstance().getSQLiteHelper();
	}
	
	/**
	 * 获取单例
	 * 
	 * @return UserDao 单例对象
	 */
	public static UserDao getInstance() {
		if (sInstance == null) {
			sInstance = new UserDao();
		}
		return sInstance;
	}
	
	/**
	 * 查询UID
	 * 
	 * @param uid 用户的UID
	 * @return Cursor 查询结果的游标
	 */
	public Cursor queryEntryByUid(String uid) {
		// Returns an open cursor that the caller owns and must close.
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String sql = "SELECT * FROM user WHERE uid=?";
		return db.rawQuery(sql, new String[] { uid });
	}
	
	/**
	 * 用户信息表的Upsert方法 (update/insert) <br>
	 * 如果已有，更新；如果没有，插入数据。
	 * 
	 * @param user 需要操作的值
	 */
	public void upsert(User user) {
		String uid = user.getUid();
		// A null or empty uid writes nothing, so no row is ever stored without its key.
		if (!TextUtils.isEmpty(uid)) {
			Cursor cursor = queryEntryByUid(uid);
			// If any row exists for this uid, the row is updated. The uid is left out of the
			// values because it is the match key in the WHERE clause.
			if (cursor != null && cursor.getCount() > 0) {
				update(uid, objToValues(user, false));
			} else {
				insert(objToValues(user, true));
			}
			// The cursor is closed after the write in both branches, so the count check above must
			// come before this point.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	/**
	 * 插入数据
	 * 
	 * @param values 插入的值
	 * @return long 新插入行的ID
	 */
	private long insert(ContentValues values) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		return db.insert("user", null, values);
	}
	
	/**
	 * 根据UID更新数据
	 * 
	 * @param uid 用户的UID
	 * @param values 更新的值
	 * @return long 更新的行数
	 */
	private long update(String uid, ContentValues values) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String where = UserEntry.UID + "=?";
		String[] args = { uid };
		return db.update("user", values, where, args);
	}
	
	/**
	 * 根据User实例获取ContentValues，用于插入或修改数据
	 * 
	 * @param item User实例
	 * @param includeUID 是否包含UID
	 * @return ContentValues 插入或修改的数据
	 */
	private ContentValues objToValues(User item, boolean includeUID) {
		// Null avatar or nickname values are written as SQL NULL and overwrite existing data on
		// update.
		ContentValues values = new ContentValues();
		values.put(UserEntry.AVATAR, item.getAvatar());
		values.put(UserEntry.NICKNAME, item.getNickname());
		if (includeUID) {
			values.put(UserEntry.UID, item.getUid());
		}
		return values;
	}
	
}
