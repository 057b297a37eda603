/*
 * An underline span that also carries a question index, the whole text value and a background
 * type, all read through SpanMeta. The three fields are final and set once in the constructor.
 */
package com.garrora.daily.widget.span;

import android.text.style.UnderlineSpan;

/**
 * 背景下划线span：带题目序号、整段文字和背景类型，MTextView按bgType绘制背景和文字颜色
 */
public class BgUnderlineSpan extends UnderlineSpan implements SpanMeta {

	private final int index;
	private final String value;
	private final int bgType;

	public BgUnderlineSpan(int index, String value, int bgType) {
		this.index = index;
		this.value = value;
		this.bgType = bgType;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public int getBgType() {
		return bgType;
	}
}
