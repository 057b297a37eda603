/*
 * Reads and writes the SQLite article table through one lazily created shared instance whose
 * helper comes from DatabaseAdapter. Two writers share the table, keyed by drid: upsertItem stores
 * list metadata from a HomeItem and sets version to 1, while upsertData stores the whole
 * DailyDetail as JSON in the detail column. Both query by drid first, then update or insert, then
 * close that cursor. The list queries return cursors over LIST_COLUMNS, which cursorToItemList
 * turns into HomeItem objects by column position; callers own the returned cursors and must close
 * them.
 */
package com.garrora.daily.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garrora.daily.common.JSONUtil;
import com.garrora.daily.data.kit.DatabaseAdapter;
import com.garrora.daily.data.kit.ResourceManager;
import com.garrora.daily.data.table.QBSQLiteHelper;
import com.garrora.daily.main.entry.base.Category;
import com.garrora.daily.main.entry.base.Course;
import com.garrora.daily.main.entry.detail.DailyDetail;
import com.garrora.daily.main.entry.home.HomeItem;

import java.util.ArrayList;
import java.util.List;

public class ArticleDao {

  private static ArticleDao sInstance;

  /**
   * Order matters: cursorToItemList reads these by index 0 to 7, and CollectionDao builds its join
   * from indexes 0 to 5 and 7.
   */
  public static final String[] LIST_COLUMNS =
      new String[] {"drid", "cid", "author", "title", "thumbnail", "date", "enable_time",
          "approval_no"};
  /**
   * The detail column holds the JSON-serialized DailyDetail written by dataToValues.
   */
  private final String[] DETAIL_COLUMNS = new String[] {"detail"};

  private QBSQLiteHelper mDbHelper;

  private ArticleDao() {
    mDbHelper = DatabaseAdapter.getInstance().getSQLiteHelper();
  }

  /**
   * Created on the first call and reused afterwards.
   */
  public static ArticleDao getInstance() {
    if (null == sInstance) {
      sInstance = new ArticleDao();
    }
    return sInstance;
  }

  public void upsertItem(HomeItem item, Course course) {
    String drid = item.getDrid();
    Cursor c = queryByDrid(drid);
    // A row found for this drid means update; a null or empty cursor means insert.
    if (null != c && c.getCount() > 0) {
      updateItem(drid, item, course);
    } else {
      insertItem(item, course);
    }
    // The lookup cursor is closed after the write on either path.
    if (null != c && !c.isClosed()) {
      c.close();
    }
  }

  public void upsertData(DailyDetail data) {
    String drid = String.valueOf(data.getDrid());
    Cursor c = queryByDrid(drid);
    if (null != c && c.getCount() > 0) {
      updateData(drid, data);
    } else {
      insertData(data);
    }
    if (null != c && !c.isClosed()) {
      c.close();
    }
  }

  public Cursor queryByDrid(String drid) {
    SQLiteDatabase database = mDbHelper.getReadableDatabase();
    String rawQuery = "SELECT * FROM article WHERE drid=?";
    return database.rawQuery(rawQuery, new String[] {String.valueOf(drid)});
  }

  public Cursor queryDetailData(String cid, String drid) {
    SQLiteDatabase database = mDbHelper.getReadableDatabase();
    String table = "article";
    String selection = "cid=? AND drid=?";
    String[] selectionArgs = new String[] {cid, drid};
    // Both cid and drid must match, and the cursor holds only the detail column.
    return database.query(table, DETAIL_COLUMNS, selection, selectionArgs, null, null, null);
  }

  private long insertItem(HomeItem item, Course course) {
    SQLiteDatabase database = mDbHelper.getWritableDatabase();
    ContentValues values = itemToValues(item, course, true);
    return database.insert("article", null, values);
  }

  private long updateItem(String drid, HomeItem item, Course course) {
    SQLiteDatabase database = mDbHelper.getWritableDatabase();
    ContentValues values = itemToValues(item, course, false);
    // drid serves only as the WHERE key here, which is why itemToValues leaves it out on update.
    return database.update("article", values, "drid=?", new String[] {drid});
  }

  private long insertData(DailyDetail data) {
    SQLiteDatabase database = mDbHelper.getWritableDatabase();
    ContentValues values = dataToValues(data, true);
    return database.insert("article", null, values);
  }

  private long updateData(String drid, DailyDetail data) {
    SQLiteDatabase database = mDbHelper.getWritableDatabase();
    ContentValues values = dataToValues(data, false);
    return database.update("article", values, "drid=?",
        new String[] {String.valueOf(drid)});
  }

  private ContentValues itemToValues(HomeItem item, Course course, boolean isInsert) {
    ContentValues values = new ContentValues();
    if (isInsert) {
      values.put("drid", item.getDrid());
    }
    // A Category stores type "category" and puts its id in caid, which queryArticlesByMark filters
    // on for non-course types; anything else is stored as "course".
    if (course instanceof Category) {
      values.put("type", "category");
      values.put("caid", ((Category) course).getId());
    } else {
      values.put("type", "course");
    }
    values.put("cid", item.getCid());
    values.put("title", item.getTitle());
    values.put("enable_time", item.getEnable_time());
    values.put("approval_no", item.getApproval_no());
    values.put("author", item.getAnthor());
    values.put("date", item.getDate());
    values.put("thumbnail", item.getThumbnail());
    // Version 1 makes the row visible to the list queries, which require version>0.
    values.put("version", 1);
    return values;
  }

  /**
   * Unlike itemToValues, this sets no type, caid, version, thumbnail, date or approval_no; it
   * writes only cid, title, author, enable_time and detail.
   */
  private ContentValues dataToValues(DailyDetail data, boolean isInsert) {
    ContentValues values = new ContentValues();
    if (isInsert) {
      values.put("drid", data.getDrid());
    }
    values.put("cid", data.getCid());
    values.put("title", data.getTitle());
    values.put("author", data.getAuthor());
    values.put("enable_time", data.getEnable_time());
    ResourceManager rm = ResourceManager.getInstance();
    // ResourceManager.extract is given the items and theme metadata before any reformVal call.
    rm.extract(data.getItems(), data.getThemeMeta());
    // The avatar, and the audio_src when it is non-empty, are replaced on the passed DailyDetail
    // by reformVal results before serialization, so the caller's object is changed and the JSON
    // holds the new values.
    String avatar = rm.reformVal("avatar", data.getAvatar());
    data.setAvatar(avatar);

    String audioUrl = data.getAudio_src();
    if (!TextUtils.isEmpty(audioUrl)) {
      String filePath = ResourceManager.getInstance().reformVal("audio", audioUrl);
      data.setAudio_src(filePath);
    }
    values.put("detail", JSONUtil.gson.toJson(data));
    return values;
  }

  public Cursor queryArticlesByMark(String type, String mark, int pageSize) {
    SQLiteDatabase readableDatabase = mDbHelper.getReadableDatabase();
    // Type "course" filters by cid, and any other type, including null, filters by caid; rows come
    // newest enable_time first, at most pageSize of them.
    return readableDatabase.query("article", LIST_COLUMNS,
        TextUtils.equals(type, "course") ? "cid=? AND version>0" : "caid=? AND version>0",
        new String[] {mark}, null, null, "enable_time DESC",
        String.valueOf(pageSize));
  }

  public Cursor queryArticlesList(int pageSize) {
    SQLiteDatabase readableDatabase = mDbHelper.getReadableDatabase();
    // Same ordering and limit across all articles, skipping rows without a positive version.
    return readableDatabase.query("article", LIST_COLUMNS, "version>0", null,
        null, null, "enable_time DESC", String.valueOf(pageSize));
  }

  public List<HomeItem> cursorToItemList(Cursor cursor) {
    List<HomeItem> list = new ArrayList<HomeItem>();
    // A null or empty cursor yields an empty list; the cursor is not closed here.
    if (null != cursor && cursor.moveToFirst()) {
      do {
        HomeItem item = new HomeItem();
        // Columns are read by position as in LIST_COLUMNS; for a CollectionDao cursor, index 6
        // holds the collection's updated time, which therefore lands in enable_time.
        long drid = cursor.getLong(0);
        item.setDrid(String.valueOf(drid));
        int cid = cursor.getInt(1);
        item.setCid(cid);
        String author = cursor.getString(2);
        item.setAnthor(author);
        String title = cursor.getString(3);
        item.setTitle(title);
        String thumb = cursor.getString(4);
        item.setThumbnail(thumb);
        String date = cursor.getString(5);
        item.setDate(date);
        long enable_time = cursor.getLong(6);
        item.setEnable_time(enable_time);
        int approval_no = cursor.getInt(7);
        item.setApproval_no(approval_no);
        list.add(item);
      } while (cursor.moveToNext());
    }
    return list;
  }

}
