/*
 * One page of feedback messages. Comparing min_id with the fid of the page's oldest message tells
 * a caller whether older messages remain.
 */
package com.garrora.daily.main.entry.push;

import java.util.ArrayList;

/**
 * 反馈消息列表（一页）
 */
public class ChatData {

	/** 新的在前 */
	private ArrayList<ChatEntity> data;

	/** 该用户全部消息中最小的 fid */
	private int min_id;

	public ArrayList<ChatEntity> getData() {
		return data;
	}

	public int getMin_id() {
		return min_id;
	}

}
