/*
 * Looks up one article's detail by cid and drid through ArticleDao and passes the cursor to the
 * DbQueryProcess callback, or reports NO_DATA when nothing comes back.
 */
package com.garrora.daily.data.parcel;

import android.database.Cursor;

import com.garrora.daily.data.dao.ArticleDao;
import com.garrora.daily.data.kit.DbExecutor;
import com.garrora.daily.data.kit.DbQueryProcess;

/***
 * @Description 详情数据查询
 */
public class ArticleDetailQuery implements DbExecutor {

    private String cid;
    private String drid;
    private DbQueryProcess process;

    public ArticleDetailQuery(String cid, String drid, DbQueryProcess process){
        this.cid=cid;
        this.drid=drid;
        this.process=process;
    }

    @Override
    public void execute() {
        Cursor cursor = ArticleDao.getInstance().queryDetailData(cid,drid);
        if( cursor != null &&  cursor.getCount() > 0){
            process.onSuccess(cursor);
        }else {
            process.onFailure(DbQueryProcess.NO_DATA);
        }
        // The cursor is closed as soon as the callback returns, so onSuccess must read every value
        // it needs before returning.
        if( cursor != null && ! cursor.isClosed())
            cursor.close();
    }
}
