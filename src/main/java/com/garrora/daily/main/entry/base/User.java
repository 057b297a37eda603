/*
 * The current user's profile from base info; uid is a string of digits, and sid stays 0 when the
 * JSON has no sid.
 */
package com.garrora.daily.main.entry.base;

/**
 * 用户基本信息
 */
public class User {

	/** 用户ID（数字） */
	private String uid = null;

	/** 头像地址 */
	private String avatar = null;

	private String nickname = null;

	/** 阶段 1 高中，2 初中 */
	private int sid = 0;

	public String getUid() {
		return uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public int getSid() {
		return sid;
	}

}
