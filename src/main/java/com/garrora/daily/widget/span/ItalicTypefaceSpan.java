/*
 * Applies the given typeface plus a horizontal skew both when text is measured and when it is
 * drawn, so layout and drawing agree. The family name passed to TypefaceSpan is not used by these
 * overrides, because apply sets the typeface directly.
 */
package com.garrora.daily.widget.span;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * 斜体span：以给定字体倾斜绘制
 */
public class ItalicTypefaceSpan extends TypefaceSpan {

	private final Typeface typeface;

	public ItalicTypefaceSpan(String family, Typeface tf) {
		super(family);
		this.typeface = tf;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		apply(ds);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint);
	}

	private void apply(Paint paint) {
		paint.setTypeface(typeface);
		// A negative skew slants the tops of glyphs to the right.
		paint.setTextSkewX(-0.25f);
	}
}
