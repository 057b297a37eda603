/*
 * Stand-in for the SlidingMenu UI library (a side menu behind the activity's content). Small
 * working replacement: attachToActivity(activity, SLIDING_CONTENT) moves the activity's content
 * into this view, which replaces it in android.R.id.content. The menu view (setMenu) sits in a
 * holder on the left, as wide as this view less the behind offset, hidden while closed. Showing
 * the menu makes it visible and moves the content right by the menu's width, so the menu shows
 * beside the content; hiding reverses that. Opening fires onOpen then onOpened, closing fires
 * onClose then onClosed, at once (no animation, no swipe gesture: toggle(boolean)'s animate flag
 * and the touch mode, fade degree and mode are ignored).
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout contentHolder;
	private final FrameLayout menuHolder;
	private boolean menuShowing;
	private int behindOffset;

	private OnOpenListener onOpenListener;
	private OnOpenedListener onOpenedListener;
	private OnCloseListener onCloseListener;
	private OnClosedListener onClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		contentHolder = new FrameLayout(context);
		addView(contentHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuHolder = new FrameLayout(context);
		menuHolder.setClickable(true);
		menuHolder.setVisibility(View.GONE);
		addView(menuHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchModeAbove) {
	}

	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
		LayoutParams params = (LayoutParams) menuHolder.getLayoutParams();
		params.rightMargin = behindOffset;
		menuHolder.setLayoutParams(params);
	}

	public void setFadeDegree(float fadeDegree) {
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		while (root.getChildCount() > 0) {
			View child = root.getChildAt(0);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			root.removeViewAt(0);
			contentHolder.addView(child, params);
		}
		root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		menuHolder.removeAllViews();
		menuHolder.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnOpenListener(OnOpenListener listener) {
		this.onOpenListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		this.onOpenedListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		this.onCloseListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		this.onClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		if (menuShowing) {
			return;
		}
		if (onOpenListener != null) {
			onOpenListener.onOpen();
		}
		menuShowing = true;
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		menuHolder.setVisibility(View.VISIBLE);
		contentHolder.setTranslationX(width - behindOffset);
		if (onOpenedListener != null) {
			onOpenedListener.onOpened();
		}
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void showContent() {
		if (onCloseListener != null) {
			onCloseListener.onClose();
		}
		menuShowing = false;
		menuHolder.setVisibility(View.GONE);
		contentHolder.setTranslationX(0);
		if (onClosedListener != null) {
			onClosedListener.onClosed();
		}
	}

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnClosedListener {
		void onClosed();
	}
}
