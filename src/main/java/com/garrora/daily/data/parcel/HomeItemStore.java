/*
 * Saves home items under one course by calling ArticleDao.upsertItem once per item, each paired
 * with the same course.
 */
package com.garrora.daily.data.parcel;

import com.garrora.daily.data.dao.ArticleDao;
import com.garrora.daily.data.kit.DbExecutor;
import com.garrora.daily.main.entry.base.Course;
import com.garrora.daily.main.entry.home.HomeItem;

import java.util.List;

/***
 * @Description 列表数据存储
 */
public class HomeItemStore implements DbExecutor {

    private List<HomeItem> items;
    private Course course;

    public HomeItemStore(List<HomeItem> items, Course course) {
        this.items = items;
        this.course = course;
    }

    @Override
    public void execute() {
        // An empty list writes nothing, and a null list throws NullPointerException.
        for(HomeItem item : items){
            ArticleDao.getInstance().upsertItem(item,course);
        }
    }

}
