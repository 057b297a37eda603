/*
 * Title span whose updateDrawState leaves the paint unchanged, so it only marks a text range.
 */
package com.garrora.daily.widget.span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * 文章标题的span
 * 
 */
public class DailyTitleSpan extends CharacterStyle {

	@Override
	public void updateDrawState(TextPaint tp) {
	}

}
