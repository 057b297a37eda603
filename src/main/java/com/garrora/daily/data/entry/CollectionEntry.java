/*
 * Maps the collection table. Both drid and uid are marked primaryKey, which makes EntrySchema drop
 * the inline PRIMARY KEY and append a table-level PRIMARY KEY over both columns, so each user
 * holds at most one row per article.
 */
package com.garrora.daily.data.entry;

import com.garrora.daily.data.annotation.Column;
import com.garrora.daily.data.annotation.Table;

/**
 * 收藏表<br>
 */
@Table("collection")
public class CollectionEntry {

	/** 字段name **/
	public static final String DRID = "drid";
	public static final String FID = "fid";
	public static final String UID = "uid";
	public static final String FAV = "fav";
	public static final String CREATED = "created";
	public static final String UPDATED = "updated";
	public static final String SYNC = "sync";

	/**文章的ID**/
	@Column(value = DRID, primaryKey=true)
	public long drid;
	/**文件夹的ID**/
	@Column(FID)
	public long fid;
	/**用户的ID**/
	@Column(value = UID, primaryKey=true)
	public long uid;
	/**
	 * boolean fields map to INTEGER columns.
	 */
	@Column(FAV)
	public boolean fav;
	@Column(CREATED)
	public long created;
	@Column(UPDATED)
	public long updated;
	@Column(SYNC)
	public boolean sync;
}
