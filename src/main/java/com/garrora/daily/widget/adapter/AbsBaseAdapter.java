/*
 * Base adapter for lists whose rows load images with Picasso. When a list view is given, it
 * installs a PauseOnScrollListener built around the shared Picasso instance and the caller's
 * optional listener, replacing any scroll listener the list already had.
 */
package com.garrora.daily.widget.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.squareup.picasso.Picasso;

/**
 * 所有需要异步加载图片的BaseAdapter父类
 *
 * 使用该类的好处是可以统一管理图片加载策略，如绑定onScrollListener
 */
public abstract class AbsBaseAdapter extends BaseAdapter {

	private Picasso picasso = null;

	public AbsBaseAdapter(Context context, AbsListView listView,
			AbsListView.OnScrollListener onSL) {
		super();
		// With a null list view no listener is installed and picasso stays null.
		if (listView != null) {
			// 需要用到异步加载
			this.picasso = Picasso.with(context);
			AbsListView.OnScrollListener onScrollListener = new PauseOnScrollListener(
					context, picasso, true, true, onSL);
			// 设置监听器统一管理
			listView.setOnScrollListener(onScrollListener);
		}
	}

	public AbsBaseAdapter(Context context, AbsListView listView) {
		// No extra scroll listener is chained in this case.
		this(context, listView, null);
	}
}
