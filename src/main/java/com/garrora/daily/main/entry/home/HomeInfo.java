/*
 * One page of a home channel feed: the channel id, whether more pages follow, the last item id,
 * the last enable time and the items. Defaults are 0, false, 0, 0 and a null list until set.
 */
package com.garrora.daily.main.entry.home;

import java.util.List;

/**
 * 首页面板相关信息
 * 
 */
public class HomeInfo {
	
	/** 频道ID */
	private int cid = 0;
	
	private boolean has_more = false; 
	
	private int lastid = 0;
	
	private long last_enable_time = 0;
	
	/** 内容列表 */
	private List<HomeItem> item = null;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public boolean isHas_more() {
		return has_more;
	}

	public void setHas_more(boolean has_more) {
		this.has_more = has_more;
	}

	public int getLastid() {
		return lastid;
	}

	public void setLastid(int lastid) {
		this.lastid = lastid;
	}

	public long getLast_enable_time() {
		return last_enable_time;
	}

	public void setLast_enable_time(long last_enable_time) {
		this.last_enable_time = last_enable_time;
	}

	/**
	 * The list lives in the field item, while its accessors are named getItems and setItems.
	 */
	public List<HomeItem> getItems() {
		return item;
	}

	public void setItems(List<HomeItem> items) {
		this.item = items;
	}
	
}
