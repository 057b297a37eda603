/*
 * Pages through the current user's collection: it takes the uid from the application's base user,
 * queries CollectionDao with limit and offset, and gives a non-empty cursor to the callback or
 * NO_DATA otherwise.
 */
package com.garrora.daily.data.parcel;

import android.database.Cursor;

import com.garrora.daily.data.dao.CollectionDao;
import com.garrora.daily.data.kit.DbExecutor;
import com.garrora.daily.data.kit.DbQueryProcess;
import com.garrora.daily.main.app.DailyApplication;

/***
 * @Description 收藏
 */
public class CollectionQuery implements DbExecutor {

    private int limit, offset;
    private DbQueryProcess process;

    public CollectionQuery(int limit, int offset, DbQueryProcess process) {
        this.limit = limit;
        this.offset = offset;
        this.process = process;
    }

    @Override
    public void execute() {
        String uid = DailyApplication.getInstance().getBaseInfoUser().getUid();
        // Long.valueOf throws NumberFormatException on a non-numeric uid, before any query runs.
        Cursor cursor = CollectionDao.getInstance().queryCollectionList(Long.valueOf(uid), limit, offset);
        if( cursor != null &&  cursor.getCount() > 0){
            process.onSuccess(cursor);
        }else {
            process.onFailure(DbQueryProcess.NO_DATA);
        }
        if( cursor != null && ! cursor.isClosed())
            cursor.close();
    }
}
