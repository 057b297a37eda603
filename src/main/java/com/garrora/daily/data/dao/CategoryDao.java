/*
 * Upserts rows of the SQLite category table keyed by id, through one lazily created shared
 * instance. upsert looks the id up, updates the row or inserts a new one, then closes the lookup
 * cursor.
 */
package com.garrora.daily.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrora.daily.data.kit.DatabaseAdapter;
import com.garrora.daily.data.table.QBSQLiteHelper;
import com.garrora.daily.main.entry.base.Category;

public class CategoryDao {

  private static CategoryDao sInstance;

  private QBSQLiteHelper mDbHelper;

  private CategoryDao() {
    mDbHelper = DatabaseAdapter.getInstance().getSQLiteHelper();
  }

  public static CategoryDao getInstance() {
    if (null == sInstance) {
      sInstance = new CategoryDao();
    }
    return sInstance;
  }

  // 插入或更新 category
  public void upsert(Category category) {
    String id = category.getId();
    Cursor c = queryById(id);
    if (null != c && c.getCount() > 0) {
      // The id is left out of the update values because it is the WHERE key; name, both icons, cid
      // and title are rewritten.
      update(id, objToValues(category, false));
    } else {
      insert(objToValues(category, true));
    }
    if (null != c && !c.isClosed()) {
      c.close();
    }
  }

  private long insert(ContentValues values) {
    SQLiteDatabase database = mDbHelper.getWritableDatabase();
    return database.insert("category", null, values);
  }

  private long update(String id, ContentValues values) {
    SQLiteDatabase database = mDbHelper.getWritableDatabase();
    return database.update("category", values, "id=?",
        new String[] {String.valueOf(id)});
  }

  private ContentValues objToValues(Category category, boolean isInsert) {
    ContentValues values = new ContentValues();
    // The id goes into the values only for inserts, so a new row gets its key and an existing one
    // keeps it.
    if (isInsert) {
      values.put("id", category.getId());
    }
    values.put("name", category.getName());
    values.put("icon_default", category.getIcon_default());
    values.put("icon_focus", category.getIcon_focus());
    values.put("cid", category.getCid());
    values.put("title", category.getTitle());
    return values;
  }

  /**
   * upsert uses only the row count of this cursor, even though SELECT * reads every column.
   */
  private Cursor queryById(String id) {
    SQLiteDatabase database = mDbHelper.getReadableDatabase();
    String rawQuery = "SELECT * FROM category WHERE id=?";
    return database.rawQuery(rawQuery, new String[] {id});
  }

}
