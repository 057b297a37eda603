/*
 * Saves a user, then a course list, then a category list by upserting each object through its own
 * DAO.
 */
package com.garrora.daily.data.parcel;

import com.garrora.daily.data.dao.CategoryDao;
import com.garrora.daily.data.dao.CourseDao;
import com.garrora.daily.data.dao.UserDao;
import com.garrora.daily.data.kit.DbExecutor;
import com.garrora.daily.main.entry.base.Category;
import com.garrora.daily.main.entry.base.Course;
import com.garrora.daily.main.entry.base.User;

import java.util.List;

/***
 * @Description 基础数据存储
 */
public class BaseInfoStore implements DbExecutor {

    private User user;
    private List<Course> courses;
    private List<Category> categories;

    public BaseInfoStore(User user,List<Course> courses,List<Category> categories){
        this.user = user;
        this.courses = courses;
        this.categories = categories;
    }

    @Override
    public void execute() {
        //保存用户信息
        UserDao.getInstance().upsert(user);
        //保存栏目信息
        for(Course course : courses){
            CourseDao.getInstance().upsert(course);
        }
        //保存分类信息
        for(Category category : categories){
            CategoryDao.getInstance().upsert(category);
        }
    }

}
