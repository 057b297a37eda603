/*
 * One piece of a content body: a type string that chooses how it is rendered, and its value, which
 * can be replaced through setValue. Images also carry a size string; q_index and bgtype ride along
 * as well. Being Serializable, it can be put into a Bundle or Intent.
 */
package com.garrora.daily.main.entry.detail;

import java.io.Serializable;

/**
 * 内容片段：类型（tex、img、normal…）与值
 */
public class SourceType implements Serializable {

	private String type;

	private String value;

	/** 图片尺寸 "宽*高" */
	private String size;

	private String q_index;

	private int bgtype;

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getSize() {
		return size;
	}

	public String getQ_index() {
		return q_index;
	}

	public int getBgtype() {
		return bgtype;
	}

}
