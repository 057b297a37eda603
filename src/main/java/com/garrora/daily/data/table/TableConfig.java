/*
 * Table names that QBSQLiteHelper uses as keys for its table map, and getTableByName rejects any
 * other name.
 */
package com.garrora.daily.data.table;

/***
 * @Description 表配置
 */
public class TableConfig {

    public static final String USER_TABLE = "user";//用户

    public static final String COURSE_TABLE = "course";//栏目

    public static final String CATEGORY_TABLE = "category";//分类

    public static final String ARTICLE_TABLE = "article";//文章

    public static final String COLLECTION_TABLE = "collection";//收藏

}
