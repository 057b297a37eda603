/*
 * Maps the article table for the annotation-driven schema that EntrySchema reads. The string
 * constants are the column names. Each public @Column field binds a Java field to one of those
 * names. drid is the single primary key, and enable_time is indexed.
 */
package com.garrora.daily.data.entry;

import com.garrora.daily.data.annotation.Column;
import com.garrora.daily.data.annotation.Table;

/**
 * 文章详情表<br/>
 */
@Table("article")
public class ArticleEntry {
	
	/** 字段name **/
	public static final String DRID = "drid";
	public static final String TITLE = "title";
	public static final String AUTHOR = "author";
	public static final String CAID = "caid";//分类ID
	public static final String TYPE = "type";//类别
	public static final String CID = "cid";//内容ID
	public static final String DATE = "date";
	public static final String VERSION = "version";
	public static final String APPROVAL_NO = "approval_no";
	public static final String THUMBNAIL = "thumbnail";
	public static final String DETAIL = "detail";
	public static final String ENABLE_TIME = "enable_time";
	
	/** 主键，文章的ID**/
	@Column(value = DRID, primaryKey=true)
	public long drid;
	@Column(TITLE)
	public String title;
	@Column(AUTHOR)
	public String author;
	@Column(CAID)
	public String caid;
	@Column(TYPE)
	public String type;
	/**
	 * int and long fields both become INTEGER columns and String fields become TEXT, so cid is
	 * numeric while caid is stored as text.
	 */
	@Column(CID)
	public int cid;
	@Column(DATE)
	public long date;
	@Column(VERSION)
	public int version;
	@Column(APPROVAL_NO)
	public int approvalNo;
	@Column(THUMBNAIL)
	public String thumbnail;
	@Column(DETAIL)
	public String detail;
	/**
	 * Because index=true is set here, EntrySchema.createTable also runs CREATE INDEX IF NOT EXISTS
	 * article_index_enable_time on this column.
	 */
	@Column(index=true, value = ENABLE_TIME)
	public long enableTime;
}
