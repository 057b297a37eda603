/*
 * One page of comments plus its paging state: has_more says whether another page exists, and total
 * and lastid are read alongside the items.
 */
package com.garrora.daily.main.entry.detail;

import java.util.List;

/**
 * 评论列表（分页）
 */
public class Comment {

	private boolean has_more = false;

	/** 下一页从此开始 */
	private int lastid = 0;

	private int total = 0;

	/**
	 * Stays null until something fills it, so callers must handle null as well as an empty list.
	 */
	private List<CommentItem> item = null;

	public boolean isHas_more() {
		return has_more;
	}

	public int getLastid() {
		return lastid;
	}

	public int getTotal() {
		return total;
	}

	public List<CommentItem> getItem() {
		return item;
	}

}
