/*
 * Choice-option span whose updateDrawState leaves the paint unchanged, so it only marks a range.
 */
package com.garrora.daily.widget.span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * 选择题选项span
 * 
 */
public class QuestionOptionTextColorSpan extends CharacterStyle {

	@Override
	public void updateDrawState(TextPaint tp) {
	}

}
