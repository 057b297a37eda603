/*
 * Home feed entry with channel, content id, title, author, thumbnail and a publish time, from
 * which it lazily derives date strings. getDate and getMmddETime format enable_time scaled by 1000
 * with two Utils patterns and cache the result. getTitleOfDate picks a fixed label for items from
 * today and the month-day string otherwise.
 */
package com.garrora.daily.main.entry.home;

import com.garrora.daily.common.Utils;

/**
 * 首页条目相关信息
 * 
 */
public class HomeItem {
	/** 频道ID */
	private int cid = -1;

	/** 内容ID */
	private String drid = null;

	/** 内容标题 */
	private String title = null;

	/** 发布时间 */
	private long enable_time = 0;

	/** 赞数量 */
	private int approval_no = 0;

	/** 内容作者 */
	private String anthor = null;

	/** 内容缩略图地址 */
	private String thumbnail = null;
	/**
	 * Null means not computed yet; getDate fills it on first use.
	 */
	private String date = null;
	/**日期，默认格式是 MM月dd日 E */
	private String mmddETime = null;
	private String upAndDown = null;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getDrid() {
		return drid;
	}

	public void setDrid(String drid) {
		this.drid = drid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getEnable_time() {
		return enable_time;
	}

	public void setEnable_time(long enable_time) {
		this.enable_time = enable_time;
	}

	public int getApproval_no() {
		return approval_no;
	}

	public void setApproval_no(int approval_no) {
		this.approval_no = approval_no;
	}

	public String getAnthor() {
		return anthor;
	}

	public void setAnthor(String anthor) {
		this.anthor = anthor;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getDate() {
		if (date == null) {
			// Computed once: later changes to enable_time don't refresh a cached date, though
			// setDate can replace it. An enable_time of 60 is passed on as 60000.
			this.date = Utils.formatTime(Utils.SDF_YYYY_MM_DD, getEnable_time() * 1000);
		}
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**获取Date格式为： MM月dd日 E*/
	public String getMmddETime() {
		if (mmddETime == null) {
			// Cached the same way as getDate, and no setter exists to reset it.
			mmddETime = Utils.formatTime(Utils.SDF_MM_DD_E, getEnable_time() * 1000);
		}
		return mmddETime;
	}

	public String getTitleOfDate() {

		// Uses the same scaled time as the formatters, so the today check and the shown date
		// agree.
		if (Utils.isToday(getEnable_time() * 1000)) {
			return "今日精选";
		} else {
			return getMmddETime();
		}
	}

	public String getUpAndDown() {
		return upAndDown;
	}

	public void setUpAndDown(String upAndDown) {
		this.upAndDown = upAndDown;
	}

}
