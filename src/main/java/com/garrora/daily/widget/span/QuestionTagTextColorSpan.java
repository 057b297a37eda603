/*
 * Question-type span whose updateDrawState leaves the paint unchanged, so it only marks a range.
 */
package com.garrora.daily.widget.span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * 题型Span
 * 
 */
public class QuestionTagTextColorSpan extends CharacterStyle {

	@Override
	public void updateDrawState(TextPaint tp) {
	}

}
