/*
 * Registers itself as its own scroll listener and forwards every event to whatever listener the
 * caller sets. This lets it record the item count, which includes the header and footer, and start
 * loading when scrolling stops on the last row. Refresh and load-more each have an enabled flag
 * and an in-progress flag; the owner ends them with stopRefresh and stopLoadMore. A load cannot
 * start while a refresh runs. The footer joins the list on the first setAdapter call.
 */
package com.garrora.daily.widget.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrora.daily.R;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. It adds exactly one header
 * of its own (position 0) and one footer. Pulling the header down past its height refreshes;
 * pulling up at the end, tapping the footer or a scroll that comes to rest on the footer loads more.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this value. A 90 px drag grows the header by 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f;
	/**
	 * An upward move within a single event must exceed 50 / 1.8 ≈ 27.8 px to show the ready hint.
	 * That hint is only text; the load itself starts on an idle scroll or a tap.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	/**
	 * The caller's listener. It is kept here because setOnScrollListener is overridden so that
	 * this view stays the registered listener.
	 */
	private AbsListView.OnScrollListener mScrollListener;

	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private View mHeaderProgress;
	private int mHeaderHeight;

	private View mFooterView;
	private TextView mFooterHint;
	private View mFooterProgress;
	/**
	 * Prevents the footer from being added twice when setAdapter is called again.
	 */
	private boolean mFooterAdded = false;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	private float mLastY = -1;
	/**
	 * The latest totalItemCount from onScroll, header and footer rows included.
	 */
	private int mTotalItemCount;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// super is required here: the overridden setOnScrollListener would only store the listener
		// instead of registering it.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_circular);
		// Must be read before setHeaderVisibleHeight(0) below, which overwrites the same layout
		// params.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderVisibleHeight(0);
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_circular);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer starts collapsed, hidden and with the normal hint, while it is not yet
		// attached to the list.
		setFooterShown(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Added only once, at the first adapter; later calls skip it so the footer appears a
		// single time.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Does not call super, because ListView must keep this view as its listener.
		// onScrollStateChanged and onScroll pass every event on to l.
		mScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only hides the header's content. Dragging is blocked separately by the
		// mEnablePullRefresh checks in onTouchEvent.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Disabling also clears an in-progress load, so a later enable can start a new one.
		if (!enable) {
			mPullLoading = false;
		}
		setFooterShown(enable);
	}

	/**
	 * Does nothing unless a refresh is running. Otherwise it resets the progress view and hint and
	 * collapses the header.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * Does nothing unless a load is running.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private void setFooterShown(boolean shown) {
		ViewGroup.LayoutParams lp = mFooterView.getLayoutParams();
		// Null params are replaced with full-width, wrap-content list params, so the height can
		// always be set.
		if (lp == null) {
			lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Height 0 together with GONE collapses the row while leaving it in the list, so item
		// positions stay the same.
		lp.height = shown ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
		mFooterView.setLayoutParams(lp);
		mFooterView.setVisibility(shown ? View.VISIBLE : View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private void startRefresh() {
		// This guard keeps a second onRefresh from firing while one is running.
		if (!mPullRefreshing) {
			mPullRefreshing = true;
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			setHeaderVisibleHeight(mHeaderHeight);
			if (mListViewListener != null) {
				mListViewListener.onRefresh();
			}
		}
	}

	private void startLoadMore() {
		// Every trigger (footer tap, idle scroll at the end) goes through this check. Loading must
		// be enabled, idle, and not overlapping a refresh.
		if (mEnablePullLoad && !mPullLoading && !mPullRefreshing) {
			mPullLoading = true;
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_header_hint_loading);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose down this view never saw, so the first move has a zero delta.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header drag takes priority. The load-more hint is checked only when a refresh
			// drag cannot apply.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0) {
				// For example, a header at 20 px and a 36 px downward move gives 20 + 36 / 1.8 =
				// 40 px.
				int height = mHeaderContent.getLayoutParams().height + (int) (deltaY / OFFSET_RATIO);
				// The header starts to show only on a downward pull. Once it shows, upward moves
				// shrink it, clamped at 0.
				if (height > 0 || mHeaderContent.getLayoutParams().height > 0) {
					setHeaderVisibleHeight(height);
					mHeaderHint.setText(height > mHeaderHeight ? R.string.xlistview_header_hint_ready
							: R.string.xlistview_header_hint_normal);
				}
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
					&& -deltaY > PULL_LOAD_MORE_DELTA / OFFSET_RATIO) {
				// Reached when the last row is visible and this single move went up by more than
				// about 27.8 px.
				mFooterHint.setText(R.string.xlistview_footer_hint_ready);
			}
			break;
		default:
			// Any action other than down or move ends the gesture and clears the tracked position.
			mLastY = -1;
			if (!mPullRefreshing) {
				// Released beyond full height starts a refresh. Any smaller height, including 0,
				// collapses the header.
				if (mEnablePullRefresh && mHeaderContent.getLayoutParams().height > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// There must be more rows than the header and footer combined, so an empty list never
		// loads more. For example, with 1 header, 1 footer and 10 data rows the total is 12, and
		// stopping with position 11 visible calls startLoadMore.
		if (scrollState == SCROLL_STATE_IDLE && mTotalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == mTotalItemCount - 1) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The count is stored before forwarding, so onScrollStateChanged and onTouchEvent compare
		// against the latest value.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
