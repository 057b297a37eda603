/*
 * Writes one DailyDetail through ArticleDao.upsertData, holding the object from the constructor
 * until execute runs.
 */
package com.garrora.daily.data.parcel;

import com.garrora.daily.data.dao.ArticleDao;
import com.garrora.daily.data.kit.DbExecutor;
import com.garrora.daily.main.entry.detail.DailyDetail;

/***
 * @Description 文章详情数据存储
 */
public class DailyDetailStore implements DbExecutor {

    private DailyDetail data;

    public DailyDetailStore(DailyDetail data) {
        this.data = data;
    }

    @Override
    public void execute() {
        ArticleDao.getInstance().upsertData(data);
    }

}
