/*
 * Side-menu entry read from JSON; cid stays 0 when the field is missing.
 */
package com.garrora.daily.main.entry.base;

/**
 * 课程（侧边菜单的一项），cid 0 为首页
 */
public class Course {

	/** 课程ID */
	private int cid = 0;

	/** 课程标题 */
	private String title = null;

	public int getCid() {
		return cid;
	}

	public String getTitle() {
		return title;
	}

}
