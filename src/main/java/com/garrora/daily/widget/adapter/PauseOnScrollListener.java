package com.garrora.daily.widget.adapter;

import android.content.Context;
import android.widget.AbsListView;

import com.squareup.picasso.Picasso;

/**
 * Pauses Picasso's requests tagged with the context while the list is scrolled (and/or flung)
 * and resumes them when it comes to rest; every event is passed on to the given listener.
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {

	private final Context context;
	private final Picasso picasso;
	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;
	private final AbsListView.OnScrollListener externalListener;

	public PauseOnScrollListener(Context context, Picasso picasso, boolean pauseOnScroll, boolean pauseOnFling,
			AbsListView.OnScrollListener customListener) {
		this.context = context;
		this.picasso = picasso;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
		this.externalListener = customListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			picasso.resumeTag(context);
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			if (pauseOnScroll) {
				picasso.pauseTag(context);
			}
			break;
		case SCROLL_STATE_FLING:
			if (pauseOnFling) {
				picasso.pauseTag(context);
			}
			break;
		}
		if (externalListener != null) {
			externalListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (externalListener != null) {
			externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
