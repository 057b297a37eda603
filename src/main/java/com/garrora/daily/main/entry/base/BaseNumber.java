/*
 * Holds the home screen's unread feedback count, which is 0 until set.
 */
package com.garrora.daily.main.entry.base;

/**
 * 首页公共基本数据类型
 */
public class BaseNumber{

	private int unread_feedback_num = 0;

	public int getUnread_feedback_num() {
		return unread_feedback_num;
	}

	public void setUnread_feedback_num(int unread_feedback_num) {
		this.unread_feedback_num = unread_feedback_num;
	}

}
