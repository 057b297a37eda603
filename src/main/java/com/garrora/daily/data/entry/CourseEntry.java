/*
 * Maps the course table. No field is marked primaryKey, so the generated CREATE TABLE has no
 * PRIMARY KEY clause and accepts duplicate rows.
 */
package com.garrora.daily.data.entry;

import com.garrora.daily.data.annotation.Column;
import com.garrora.daily.data.annotation.Table;

/**
 * 栏目表<br>
 */
@Table("course")
public class CourseEntry {

	/** 字段name **/
	public static final String CID = "cid";
	public static final String TITLE = "title";
	public static final String NAME = "name";
	public static final String EXT = "ext";
	
	@Column(CID)
	public int cid;
	@Column(TITLE)
	public String title;
	@Column(NAME)
	public String name;
	@Column(EXT)
	public String ext;
}
