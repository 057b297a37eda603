package com.garrora.daily.data.parcel;

import android.database.Cursor;

import com.garrora.daily.data.dao.CollectionDao;
import com.garrora.daily.data.kit.DbExecutor;
import com.garrora.daily.data.kit.DbQueryProcess;

/***
 * @Description 收藏状态查询
 */
public class FavStateQuery implements DbExecutor {

    private String uid, drid;
    private DbQueryProcess process;

    public FavStateQuery(String uid, String drid, DbQueryProcess process) {
        this.uid = uid;
        this.drid = drid;
        this.process = process;
    }

    @Override
    public void execute() {
        // No row for this uid and drid pair reports failure code NO_DATA. onSuccess only sees a
        // non-empty cursor.
        Cursor cursor = CollectionDao.getInstance().queryFavByPrimary(uid, drid);
        if( cursor != null &&  cursor.getCount() > 0){
            process.onSuccess(cursor);
        }else {
            process.onFailure(DbQueryProcess.NO_DATA);
        }
        // Closed once the callback returns, so the cursor must not outlive it.
        if( cursor != null && ! cursor.isClosed())
            cursor.close();
    }
}
