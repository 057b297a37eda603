/*
 * Question-requirement span whose updateDrawState leaves the paint unchanged, so it only marks a
 * range.
 */
package com.garrora.daily.widget.span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * 题目要求span
 * 
 */
public class QuestionUnderSpan extends CharacterStyle {

	@Override
	public void updateDrawState(TextPaint tp) {
	}

}
