/*
 * Superscript span whose updateDrawState leaves the paint unchanged, so it only marks text.
 */
package com.garrora.daily.widget.span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * 上标span
 * 
 */
public class SupTagSpan extends CharacterStyle {

	@Override
	public void updateDrawState(TextPaint tp) {
	}
}
