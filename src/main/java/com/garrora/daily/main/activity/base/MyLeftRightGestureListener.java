/*
 * Turns fling gestures into left and right callbacks. The distance and speed limits are given in
 * dp and are converted to pixels once, in the constructor, using the screen density.
 */
package com.garrora.daily.main.activity.base;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 左右滑动手势：水平方向快速滑过足够距离时回调
 */
public class MyLeftRightGestureListener extends GestureDetector.SimpleOnGestureListener {

	public interface LeftRightGestureListenerCallback {
		/** 从左向右滑 */
		void onLeft();

		/** 从右向左滑 */
		void onRight();
	}

	private static final int MIN_DISTANCE_DP = 80;
	private static final int MIN_VELOCITY_DP = 200;

	private final float mMinDistance;
	private final float mMinVelocity;
	private final LeftRightGestureListenerCallback mCallback;

	public MyLeftRightGestureListener(Context context, LeftRightGestureListenerCallback callback) {
		float density = context.getResources().getDisplayMetrics().density;
		// Example: a density of 2.0 gives 160 px and 400 px/s.
		mMinDistance = MIN_DISTANCE_DP * density;
		mMinVelocity = MIN_VELOCITY_DP * density;
		mCallback = callback;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The first event can be null, and without a callback there is no one to notify, so in
		// both cases the fling is not consumed.
		if (e1 == null || e2 == null || mCallback == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// 水平为主、距离与速度都足够
		if (Math.abs(dx) > mMinDistance && Math.abs(dx) > Math.abs(dy) * 2 && Math.abs(velocityX) > mMinVelocity) {
			// Example at density 2: dx 200, dy 50 and velocityX 900 pass; dx 200 with dy 120
			// fails, because 200 is not above 240.
			if (dx > 0) {
				// A positive dx is a left-to-right swipe, which the interface calls onLeft.
				mCallback.onLeft();
			} else {
				mCallback.onRight();
			}
			// Returning true consumes the fling.
			return true;
		}
		return false;
	}

}
