/*
 * Upserts rows of the SQLite course table keyed by cid, through one lazily created shared
 * instance; a lookup cursor decides between update and insert and is closed afterwards.
 */
package com.garrora.daily.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrora.daily.data.kit.DatabaseAdapter;
import com.garrora.daily.data.table.QBSQLiteHelper;
import com.garrora.daily.main.entry.base.Course;

public class CourseDao {

  private static CourseDao sInstance;

  private QBSQLiteHelper mDbHelper;

  private CourseDao() {
    mDbHelper = DatabaseAdapter.getInstance().getSQLiteHelper();
  }

  public static CourseDao getInstance() {
    if (null == sInstance) {
      sInstance = new CourseDao();
    }
    return sInstance;
  }

  public void upsert(Course course) {
    int cid = course.getCid();
    Cursor c = queryByCid(cid);
    if (null != c && c.getCount() > 0) {
      // On update only the title is rewritten, and cid stays as the WHERE key.
      update(cid, objToValues(course, false));
    } else {
      insert(objToValues(course, true));
    }
    if (null != c && !c.isClosed()) {
      c.close();
    }
  }

  private long insert(ContentValues values) {
    SQLiteDatabase database = mDbHelper.getWritableDatabase();
    return database.insert("course", null, values);
  }

  private long update(int cid, ContentValues values) {
    SQLiteDatabase database = mDbHelper.getWritableDatabase();
    return database.update("course", values, "cid=?",
        new String[] {String.valueOf(cid)});
  }

  private ContentValues objToValues(Course course, boolean isInsert) {
    ContentValues values = new ContentValues();
    // cid goes into the values only for inserts, so a new row gets its key and an existing one
    // keeps it.
    if (isInsert) {
      values.put("cid", course.getCid());
    }
    values.put("title", course.getTitle());
    return values;
  }

  private Cursor queryByCid(int cid) {
    SQLiteDatabase database = mDbHelper.getReadableDatabase();
    String rawQuery = "SELECT * FROM course WHERE cid=?";
    // The int cid is bound as its decimal text.
    return database.rawQuery(rawQuery, new String[] {String.valueOf(cid)});
  }
}
