/*
 * Subscript span whose updateDrawState leaves the paint unchanged, so it only marks text.
 */
package com.garrora.daily.widget.span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * 下标span
 * 
 */
public class SubTagSpan extends CharacterStyle {

	@Override
	public void updateDrawState(TextPaint tp) {
	}

}
