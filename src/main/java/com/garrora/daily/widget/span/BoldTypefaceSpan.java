/*
 * Applies the given typeface plus fake bold both when text is measured and when it is drawn, so
 * measured widths match the drawn glyphs. The family name passed to TypefaceSpan plays no part in
 * these two overrides, because apply replaces the typeface directly.
 */
package com.garrora.daily.widget.span;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * 粗体span：以给定字体加粗绘制
 */
public class BoldTypefaceSpan extends TypefaceSpan {

	private final Typeface typeface;

	public BoldTypefaceSpan(String family, Typeface tf) {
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
		paint.setFakeBoldText(true);
	}
}
