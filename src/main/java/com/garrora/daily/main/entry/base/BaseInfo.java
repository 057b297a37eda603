/*
 * Start-up data that Gson fills in: the current user, the course list, the category list and the
 * unread counts. Any field stays null when the JSON lacks it, so callers such as DailyApplication
 * check for null before use.
 */
package com.garrora.daily.main.entry.base;

import java.util.List;

/**
 * 启动时获取的基础信息
 */
public class BaseInfo {

	private User user = null;

	private List<Course> courses = null;

	private List<Category> categories = null;

	/** 未读反馈数 */
	private BaseNumber baseNumber = null;

	public User getUser() {
		return user;
	}

	public List<Course> getCourses() {
		return courses;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public BaseNumber getBaseNumber() {
		return baseNumber;
	}

}
