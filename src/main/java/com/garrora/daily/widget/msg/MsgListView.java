/*
 * Follows the finger's vertical position across touch events in mLastY. Downward movement while
 * the list is at its top becomes header height. On release the header either starts a refresh or
 * collapses. Only stopRefresh leaves the refreshing state, so the owner has to call it when
 * loading ends. Every event still reaches ListView, so normal scrolling continues during the drag.
 */
package com.garrora.daily.widget.msg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrora.daily.R;

/**
 * Chat message list. It adds one header (position 0) and one footer (position count + 1) of its
 * own. Pulling the header down at the top past its height calls onRefresh (the chat loads older
 * messages there); with pull-load enabled, tapping the footer calls onLoadMore.
 */
public class MsgListView extends ListView {

	public interface IViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this value, which adds resistance. A 90 px drag grows the header
	 * by 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f;

	private IViewListener mViewListener;

	private View mHeaderContent;
	private TextView mHeaderHint;
	private View mHeaderProgress;
	/**
	 * The header's full height, read from its layout. Dragging beyond it arms a refresh, and a
	 * refresh holds the header at exactly this height.
	 */
	private int mHeaderHeight;

	private View mFooterContent;

	private boolean mRefreshing = false;
	private boolean mEnablePullLoad = false;

	/**
	 * -1 means no gesture is being tracked. It is reset on release so the next move measures from
	 * its own starting point.
	 */
	private float mLastY = -1;

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.msg_list_view_header, this, false);
		mHeaderContent = header.findViewById(R.id.msg_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.header_hint_textview);
		mHeaderProgress = header.findViewById(R.id.header_progressbar);
		// This must be read before setHeaderVisibleHeight(0) below, because that call overwrites
		// the same layout params.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderVisibleHeight(0);
		// Added with null data and not selectable. As the first header it takes position 0.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.msg_list_view_footer, this, false);
		mFooterContent = footer.findViewById(R.id.footer_content);
		// Taps do nothing until setPullLoadEnable(true) has been called and a listener is set.
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad && mViewListener != null) {
					mViewListener.onLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
	}

	public void setViewListener(IViewListener l) {
		mViewListener = l;
	}

	/**
	 * Only the footer's content is hidden or shown; the footer row itself stays in the list, so
	 * positions do not change.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Does nothing unless a refresh is running. Otherwise it hides the progress view, restores the
	 * normal hint and collapses the header.
	 */
	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			setHeaderVisibleHeight(0);
		}
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Clamped at 0 because an upward drag can make the computed height negative.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// a pull that starts on a clickable row still counts from where the finger went down
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getRawY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move whose down this view never saw starts tracking here with a zero delta,
			// instead of jumping by the distance from -1.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int shown = mHeaderContent.getLayoutParams().height;
			// Applies only when not refreshing and at the top. Once the header shows (shown > 0),
			// upward moves shrink it too, so the user can push it back.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (deltaY > 0 || shown > 0)) {
				// For example, a header at 20 px and a 36 px downward move gives 20 + 36 / 1.8 =
				// 40 px.
				int height = shown + (int) (deltaY / OFFSET_RATIO);
				setHeaderVisibleHeight(height);
				// The hint says "ready" only while the header is taller than its full height,
				// which is the same test the release uses.
				mHeaderHint.setText(height > mHeaderHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			}
			break;
		// Any action other than down or move, such as up or cancel, ends the gesture.
		default:
			mLastY = -1;
			if (!mRefreshing) {
				// Released beyond full height: the header is locked open at full height and
				// onRefresh is called. Anything shorter springs back to 0.
				if (mHeaderContent.getLayoutParams().height > mHeaderHeight) {
					mRefreshing = true;
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					setHeaderVisibleHeight(mHeaderHeight);
					if (mViewListener != null) {
						mViewListener.onRefresh();
					}
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			break;
		}
		// Always passed on, so the list keeps scrolling and clicking normally alongside the header
		// logic.
		return super.onTouchEvent(ev);
	}
}
