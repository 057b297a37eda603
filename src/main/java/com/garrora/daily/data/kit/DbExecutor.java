/*
 * Describes a database task that runs through execute(), and supplies int constants that callers
 * use to tell tasks apart, such as upserts and queries for home, detail, collection and favourite
 * state.
 */
package com.garrora.daily.data.kit;

/**
 * 数据库操作任务执行接口
 */
public interface DbExecutor {

	public static final int UPSERT_BASE_INFO_TASK = 0;
	
	public static final int UPSERT_HOME_ITEMS_TASK = 16;
	
	public static final int QUERY_HOME_ITEMS_TASK = 17;
	
	public static final int UPSERT_DETAIL_ITEMS_TASK = 18;
	
	public static final int QUERY_DETAIL_ITEMS_TASK = 19;
	
	public static final int QUERY_COLLECTION_ITEMS_TASK = 20;
	
	public static final int QUERY_FAV_STATE_TASK = 32;
	
	public static final int FAV_STATE_CHANGE_TASK = 33;
	
	public void execute();
}
