/*
 * One comment ready for display: the commenter's avatar, nickname, province and title, an already
 * formatted time string, and the text. Every field is read-only through its getter.
 */
package com.garrora.daily.main.entry.detail;

/**
 * 一条评论
 */
public class CommentItem {

	/** 头像地址 */
	private String avator;

	private String nickname;

	private String province;

	private String title;

	/** 显示用的时间文字 */
	private String dt;

	private String content;

	public String getAvator() {
		return avator;
	}

	public String getNickname() {
		return nickname;
	}

	public String getProvince() {
		return province;
	}

	public String getTitle() {
		return title;
	}

	public String getDt() {
		return dt;
	}

	public String getContent() {
		return content;
	}

}
