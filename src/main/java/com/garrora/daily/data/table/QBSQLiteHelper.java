package com.garrora.daily.data.table;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/***
 * @Description 数据库打开助手
 */
public class QBSQLiteHelper extends SQLiteOpenHelper {

    private final static String TAG = QBSQLiteHelper.class.getSimpleName();
    private boolean isWriteAheadLoggingEnabled = false;

    /**
     * Keyed by TableConfig names. onCreate and getTableByName only know the tables registered in
     * the constructor.
     */
    private Map<String, DbTable<?>> mDbTableMap = new HashMap<String, DbTable<?>>();


    public QBSQLiteHelper(Context context, String dbName, int dbVersion) {
        super(context, dbName, null, dbVersion);
        mDbTableMap.put(TableConfig.USER_TABLE, new UserTable());
        mDbTableMap.put(TableConfig.COURSE_TABLE, new CourseTable());
        mDbTableMap.put(TableConfig.CATEGORY_TABLE, new CategoryTable());
        mDbTableMap.put(TableConfig.ARTICLE_TABLE, new ArticleTable());
        mDbTableMap.put(TableConfig.COLLECTION_TABLE, new CollectionTable());
    }



    /**
     * Create and/or open a database that will be used for reading and writing.
     * Write-ahead logging is enabled once, on API 11 and above.
     */
    @SuppressLint("NewApi")
	@Override
    public SQLiteDatabase getWritableDatabase() {
        // WAL is attempted on each call until it succeeds once. A failure is only printed, and
        // because the flag stays false, the next call tries again.
        SQLiteDatabase mSQLiteDatabase = super.getWritableDatabase();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (!isWriteAheadLoggingEnabled) {
                try {
                    mSQLiteDatabase.enableWriteAheadLogging();
                    isWriteAheadLoggingEnabled = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return mSQLiteDatabase;
    }


    /**
     * Create and/or open a database. This will be the same object returned by getWritableDatabase() unless some problem,
     * such as a full disk, requires the database to be opened read-only.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // HashMap order, so tables are created in no fixed order. The first failing table stops
        // the rest and the error is thrown on, so the open is rolled back, no version is recorded
        // and the next open creates the tables again.
        Collection<DbTable<?>> dbTables = mDbTableMap.values();
        try {
            for (DbTable<?> table : dbTables)
                table.create(db);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new SQLiteException("create tables failed", e);
        }
    }

    /**
     * A higher dbVersion only records the new version. Existing tables are left as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /**
     * Throws IllegalArgumentException instead of returning null for any name not registered in the
     * constructor.
     */
    public DbTable<?> getTableByName(String tableName) {
        DbTable<?> result = this.mDbTableMap.get(tableName);
        if (result == null) {
            throw new IllegalArgumentException("UnRegistered name for table: " + tableName);
        }
        return result;
    }

}
