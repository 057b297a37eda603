package com.garrora.daily.data.parcel;

import android.database.Cursor;

import com.garrora.daily.data.dao.ArticleDao;
import com.garrora.daily.data.kit.DbExecutor;
import com.garrora.daily.data.kit.DbQueryProcess;

/***
 * @Description 文章item数据
 */
public class ArticleItemQuery implements DbExecutor {

    private boolean isHome;
    private String type;
    private String mark;
    private int limit;
    private DbQueryProcess process;

    public ArticleItemQuery(boolean isHome,String type ,String mark,int limit,DbQueryProcess process){
        this.isHome = isHome;
        this.type = type;
        this.mark = mark;
        this.limit = limit;
        this.process = process;
    }

    @Override
    public void execute() {
        Cursor cursor = null;
        // When isHome is set, type and mark are ignored and only limit narrows the list.
        if( isHome )
            cursor = ArticleDao.getInstance().queryArticlesList(limit);
        else
            cursor = ArticleDao.getInstance().queryArticlesByMark(type,mark,limit);
        // A null cursor and zero rows both report failure code NO_DATA, so onSuccess only gets a
        // non-empty cursor.
        if( cursor != null &&  cursor.getCount() > 0){
            process.onSuccess(cursor);
        }else {
            process.onFailure(DbQueryProcess.NO_DATA);
        }
        // Closed right after the callback, so the cursor must not be kept or read later.
        if( cursor != null && ! cursor.isClosed())
            cursor.close();
    }

}
