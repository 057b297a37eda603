/*
 * A placeholder drawable whose real image arrives later through the package-private drawable
 * field. Until then it draws nothing and reports 0×0. Each draw stretches the inner drawable to
 * this drawable's own bounds and then puts the inner bounds back. That way the inner bounds keep
 * the image's own size, which getActualBounds and the intrinsic sizes report.
 */
package com.garrora.daily.widget.remote;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 远端图片的占位drawable：图片加载前宽高为0，RemoteImageTarget加载完成后填入drawable；
 * 按当前bounds绘制，getActualBounds始终是图片本身的尺寸
 */
public class RemoteDrawable extends Drawable implements RemoteMeta {

	Drawable drawable;
	private final String source;
	private final String tag;

	public RemoteDrawable(String source, String tag) {
		this.source = source;
		this.tag = tag;
	}

	public Rect getActualBounds() {
		// Returns a copy, so callers cannot move the inner bounds. Before loading it returns an
		// empty Rect, which makes both intrinsic sizes 0.
		return drawable == null ? new Rect() : drawable.copyBounds();
	}

	@Override
	public void draw(Canvas canvas) {
		if (drawable != null) {
			Rect actual = drawable.copyBounds();
			drawable.setBounds(getBounds());
			drawable.draw(canvas);
			// Restoring the inner bounds keeps getActualBounds at the image's own size instead of
			// the last drawn size.
			drawable.setBounds(actual);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return getActualBounds().width();
	}

	@Override
	public int getIntrinsicHeight() {
		return getActualBounds().height();
	}

	/**
	 * Forwarded only when the inner drawable is present.
	 */
	@Override
	public void setAlpha(int alpha) {
		if (drawable != null) {
			drawable.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		if (drawable != null) {
			drawable.setColorFilter(colorFilter);
		}
	}

	@Override
	public int getOpacity() {
		// Always reports translucent, because the image is unknown or may not yet exist.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public String getSource() {
		return source;
	}

	@Override
	public String getTag() {
		return tag;
	}
}
