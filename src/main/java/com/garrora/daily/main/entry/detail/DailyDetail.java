/*
 * Full detail of one piece of content: its ids, title and author fields, an audio source, an
 * enable time, the like state and count, a ThemeMeta, and the body as a list of Items. Most fields
 * only have getters. Avatar, audio_src, liked and liked_number also have setters, so media paths
 * and the like state can change after the object is built.
 */
package com.garrora.daily.main.entry.detail;

import java.util.List;

/**
 * 内容详情
 */
public class DailyDetail {

	private int cid;

	private String drid;

	private String title;

	private String author;

	private String author_title;

	/** 作者ID */
	private int auid;

	/** 作者头像 */
	private String avatar;

	private String audio_src;

	private long enable_time;

	/**
	 * liked and liked_number are separate fields with separate setters, so code that changes one
	 * has to update the other itself.
	 */
	private boolean liked;

	private int liked_number;

	private ThemeMeta themeMeta;

	private List<Items> items;

	public int getCid() {
		return cid;
	}

	public String getDrid() {
		return drid;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthor_title() {
		return author_title;
	}

	public int getAuid() {
		return auid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAudio_src() {
		return audio_src;
	}

	public void setAudio_src(String audio_src) {
		this.audio_src = audio_src;
	}

	public long getEnable_time() {
		return enable_time;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public int getLiked_number() {
		return liked_number;
	}

	public void setLiked_number(int liked_number) {
		this.liked_number = liked_number;
	}

	public ThemeMeta getThemeMeta() {
		return themeMeta;
	}

	public List<Items> getItems() {
		return items;
	}

}
