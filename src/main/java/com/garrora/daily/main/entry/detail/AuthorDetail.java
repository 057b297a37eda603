/*
 * Holds one author's profile (name, avatar, title, intro, like count and work count) together with
 * that author's works as HomeItem entries. It exposes only getters, so callers can read it but not
 * change it.
 */
package com.garrora.daily.main.entry.detail;

import com.garrora.daily.main.entry.home.HomeItem;

import java.util.List;

/**
 * 作者信息与作品列表
 */
public class AuthorDetail {

	private String author;

	private String avatar;

	/** 赞数 */
	private int like;

	private String author_title;

	private String intro;

	/** 作品数 */
	private int itemcount;

	private List<HomeItem> items;

	public String getAuthor() {
		return author;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getLike() {
		return like;
	}

	public String getAuthor_title() {
		return author_title;
	}

	public String getIntro() {
		return intro;
	}

	public int getItemcount() {
		return itemcount;
	}

	public List<HomeItem> getItems() {
		return items;
	}

}
