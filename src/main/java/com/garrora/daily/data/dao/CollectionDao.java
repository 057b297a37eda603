/*
 * Keeps each user's favorite state per article in the SQLite collection table, keyed by the uid
 * and drid pair, through one lazily created shared instance. fav updates or inserts that row and
 * then closes the lookup cursor. queryCollectionList joins favorites with article rows for paged
 * display, in the column layout that ArticleDao.cursorToItemList expects.
 */
package com.garrora.daily.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrora.daily.data.entry.CollectionEntry;
import com.garrora.daily.data.kit.DatabaseAdapter;
import com.garrora.daily.data.table.QBSQLiteHelper;

public class CollectionDao {

  private static CollectionDao sInstance;

  /**
   * queryCollectionList takes the updated column from index 4.
   */
  private final String[] ALL_COLUMNS =
      new String[] {"drid", "uid", "fid", "sync", "updated"};

  private QBSQLiteHelper mDbHelper;

  private CollectionDao() {
    mDbHelper = DatabaseAdapter.getInstance().getSQLiteHelper();
  }

  public static CollectionDao getInstance() {
    if (null == sInstance) {
      sInstance = new CollectionDao();
    }
    return sInstance;
  }

  public void fav(CollectionEntry collEntry) {
    String drid = String.valueOf(collEntry.drid);
    String uid = String.valueOf(collEntry.uid);
    // Both ids are converted to strings so they can be bound as query arguments.
    Cursor c = queryFavByPrimary(uid, drid);
    if (null != c && c.getCount() > 0) {
      update(uid, drid, entryToValues(collEntry, false));
    } else {
      insert(entryToValues(collEntry, true));
    }
    if (null != c && !c.isClosed()) {
      c.close();
    }

  }

  public Cursor queryCollectionList(long uid, int itemSize, int offset) {
    SQLiteDatabase db = mDbHelper.getReadableDatabase();
    // The column layout mirrors ArticleDao.LIST_COLUMNS except at index 6, where the collection's
    // updated time replaces enable_time, so favorites are listed and ordered by when they last
    // changed.
    String sql =
        "SELECT n."
            + ArticleDao.LIST_COLUMNS[0]
            + ", n."
            + ArticleDao.LIST_COLUMNS[1]
            + ", n."
            + ArticleDao.LIST_COLUMNS[2]
            + ", n."
            + ArticleDao.LIST_COLUMNS[3]
            + ", n."
            + ArticleDao.LIST_COLUMNS[4]
            + ", n."
            + ArticleDao.LIST_COLUMNS[5]
            + ", m."
            + ALL_COLUMNS[4]
            + ", n."
            + ArticleDao.LIST_COLUMNS[7]
            + " FROM collection m JOIN article n ON m.drid = n.drid"
            + " WHERE m.uid = ? AND m.fav > 0 ORDER BY m.updated DESC LIMIT ? OFFSET ?";
    // LIMIT and OFFSET are bound as text: itemSize 20 with offset 40 returns rows 41 to 60 of this
    // user's favorites with fav above zero.
    String[] sqlArgs =
        new String[] {String.valueOf(uid), String.valueOf(itemSize),
            String.valueOf(offset)};
    return db.rawQuery(sql, sqlArgs);
  }

  private long insert(ContentValues values) {
    SQLiteDatabase database = mDbHelper.getWritableDatabase();
    return database.insert("collection", null, values);
  }

  private long update(String uid, String drid, ContentValues values) {
    SQLiteDatabase database = mDbHelper.getWritableDatabase();
    return database.update("collection", values, "uid=? AND drid=?",
        new String[] {uid, drid});
  }

  public Cursor queryFavByPrimary(String uid, String drid) {
    SQLiteDatabase database = mDbHelper.getReadableDatabase();
    String table = "collection";
    String[] columns = new String[] {"fav"};
    String selection = "uid=? AND drid=?";
    String[] selectionArgs = new String[] {uid, drid};
    return database.query(table, columns, selection, selectionArgs, null, null, null);
  }

  private ContentValues entryToValues(CollectionEntry colleEntry, boolean isInsert) {
    ContentValues values = new ContentValues();
    if (isInsert) {
      values.put("uid", colleEntry.uid);
      values.put("drid", colleEntry.drid);
      // created is set only on insert, from the entry's updated value, so later updates keep the
      // first creation time.
      values.put("created", colleEntry.updated);
    }
    // The fav value decides whether queryCollectionList shows the row, because it lists only fav >
    // 0; a row with a zero fav stays stored.
    values.put("fav", colleEntry.fav);
    values.put("fid", colleEntry.fid);
    values.put("sync", colleEntry.sync);
    values.put("updated", colleEntry.updated);
    return values;
  }
}
