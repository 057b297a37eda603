/*
 * Maps the category table. Its primary key id is a String, so EntrySchema declares it as a TEXT
 * column carrying PRIMARY KEY inline.
 */
package com.garrora.daily.data.entry;

import com.garrora.daily.data.annotation.Column;
import com.garrora.daily.data.annotation.Table;

/**
 * 分类表<br>
 */
@Table("category")
public class CategoryEntry {
	
	/** 字段名  **/
	public static final String ID = "id";
	public static final String CID = "cid";
	public static final String NAME = "name";
	public static final String TITLE = "title";
	public static final String EXT = "ext";
	public static final String ICON_DEFAULT = "icon_default";//默认图标
	public static final String ICON_FOCUS = "icon_focus";// 聚焦图标
	
	/**主键**/
	@Column(value = ID, primaryKey = true)
	public String id;
	@Column(CID)
	public int cid;
	@Column(NAME)
	public String name;
	@Column(TITLE)
	public String title;
	@Column(EXT)
	public String ext;
	/**
	 * Field names use the same underscored spelling as the column constants they bind to.
	 */
	@Column(ICON_DEFAULT)
	public String icon_default;
	@Column(ICON_FOCUS)
	public String icon_focus;
}
