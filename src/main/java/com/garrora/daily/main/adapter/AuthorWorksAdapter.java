/*
 * List adapter that inflates author_work_item rows and shows the title of each HomeItem.
 */
package com.garrora.daily.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrora.daily.R;
import com.garrora.daily.main.entry.home.HomeItem;

import java.util.List;

/**
 * Rows of an author's works (author_work_item): the title of each work. It keeps the list it is
 * given, which AuthorActivity refills in place.
 */
public class AuthorWorksAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * This is the caller's own list, not a copy, so after changing it the caller must call
	 * notifyDataSetChanged before the rows update.
	 */
	private List<HomeItem> mList;

	public AuthorWorksAdapter(Context context, List<HomeItem> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// The constructor must be given a non-null list, because size() is called on it directly.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered; attachToRoot is false
			// because the ListView adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.author_work_item, parent, false);
		}
		// The title view is looked up on every call, whether or not the row was recycled.
		TextView title = (TextView) convertView.findViewById(R.id.AuthorWorkItem_Title);
		title.setText(mList.get(position).getTitle());
		return convertView;
	}
}
