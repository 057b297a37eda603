/*
 * Binds a list of Course entries to a side menu, showing an icon and a title per row and disabling
 * the views of the row at mSelected. Plain courses take a static icon looked up by cid. Category
 * entries take a StateListDrawable from a per-adapter cache of LoadStateDrawable objects, built
 * with the icon size read from the inflated layout. setSelected moves the highlighted row and
 * redraws.
 */
package com.garrora.daily.main.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrora.daily.R;
import com.garrora.daily.main.entry.base.Category;
import com.garrora.daily.main.entry.base.Course;
import com.garrora.daily.widget.LoadStateDrawable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeSideMenusAdapter extends BaseAdapter {
	private Context context = null;
	private List<Course> mList = null;
	/**
	 * Position drawn as selected; defaults to the first row.
	 */
	private int mSelected = 0;
	/**
	 * Icon size in pixels, copied from the inflated icon's layout width. It is zero until the
	 * first row is inflated, and h mirrors w so the drawable is square.
	 */
	private int w = 0;
	private int h = 0;
	
	public HomeSideMenusAdapter(Context context, List<Course> list) {
		super();
		this.context = context;
		this.mList = list;
	}
	
	public void setSelected(int position) {
		this.mSelected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Course getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.side_menu_item, parent, false);
			holder.iv_Icon = (ImageView) convertView.findViewById(R.id.SideMenuItem_Icon);
			holder.tv_Name = (TextView) convertView.findViewById(R.id.SideMenuItem_Name);
			// Read here so that getStateListDrawable, called later in this same getView, passes
			// the layout's size to new LoadStateDrawable objects.
			w = holder.iv_Icon.getLayoutParams().width;
			h = w;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setItem(holder, position);
		return convertView;
	}
	
	private void setItem(ViewHolder holder, int position) {
		Course item = getItem(position);
		if (item instanceof Category) {
			Category category = (Category) item;
			// On a Category's first request this sets a null drawable, which also clears any icon
			// left on a reused row.
			holder.iv_Icon.setImageDrawable(getStateListDrawable(category));
		} else {
			holder.iv_Icon.setImageResource(getResIdByCid(item.getCid()));
		}
		holder.tv_Name.setText(item.getTitle());
		
		// The selected row's icon and name are disabled and all others are enabled. Both branches
		// run so that reused rows drop their previous state.
		if (position == mSelected) {
			holder.iv_Icon.setEnabled(false);
			holder.tv_Name.setEnabled(false);
		} else {
			holder.iv_Icon.setEnabled(true);
			holder.tv_Name.setEnabled(true);
		}
	}
	
	/**
	 * Icons keyed by cid 0 to 19; cids 2 and 3 share one image.
	 */
	private static final Map<Integer, Integer> COURSE_ICON_IMAGE;
	
	static {
		COURSE_ICON_IMAGE = new HashMap<Integer, Integer>();
		
		COURSE_ICON_IMAGE.put(0, R.drawable.side_menu_first); // 默认  综合
		
		COURSE_ICON_IMAGE.put(1, R.drawable.side_menu_yuwen); // 语文
		COURSE_ICON_IMAGE.put(2, R.drawable.side_menu_shuxue); // 数学
		COURSE_ICON_IMAGE.put(3, R.drawable.side_menu_shuxue); // 数学
		COURSE_ICON_IMAGE.put(4, R.drawable.side_menu_yingyu); // 英语
		COURSE_ICON_IMAGE.put(5, R.drawable.side_menu_wuli); // 物理
		COURSE_ICON_IMAGE.put(6, R.drawable.side_menu_huaxue); // 化学
		COURSE_ICON_IMAGE.put(7, R.drawable.side_menu_lishi); // 历史
		COURSE_ICON_IMAGE.put(8, R.drawable.side_menu_zhengzhi); // 政治
		COURSE_ICON_IMAGE.put(9, R.drawable.side_menu_dili); // 地理
		COURSE_ICON_IMAGE.put(10, R.drawable.side_menu_shengwu); // 生物
		
		COURSE_ICON_IMAGE.put(11, R.drawable.side_menu_yuwen); // 语文
		COURSE_ICON_IMAGE.put(12, R.drawable.side_menu_shuxue); // 数学
		COURSE_ICON_IMAGE.put(13, R.drawable.side_menu_yingyu); // 英语
		COURSE_ICON_IMAGE.put(14, R.drawable.side_menu_wuli); // 物理
		COURSE_ICON_IMAGE.put(15, R.drawable.side_menu_huaxue); // 化学
		COURSE_ICON_IMAGE.put(16, R.drawable.side_menu_lishi); // 历史
		COURSE_ICON_IMAGE.put(17, R.drawable.side_menu_zhengzhi); // 政治
		COURSE_ICON_IMAGE.put(18, R.drawable.side_menu_dili); // 地理
		COURSE_ICON_IMAGE.put(19, R.drawable.side_menu_shengwu); // 生物
	}
	
	/**
	 * A cid with no entry yields 0 rather than a drawable id.
	 */
	private int getResIdByCid(int cid) {
		Integer resId = COURSE_ICON_IMAGE.get(cid);
		return resId == null ? 0 : resId;
	}
	
	/**
	 * Each adapter keeps its own cache, so loaded icons refresh the adapter that shows them.
	 */
	private final Map<String, LoadStateDrawable> mDrawableMap = new HashMap<String, LoadStateDrawable>();
	
	// 首次请求时只创建并缓存 LoadStateDrawable，返回 null
	public StateListDrawable getStateListDrawable(Category category) {
		StateListDrawable drawable = null;
		// A null key is never cached, so such a category gets a null drawable on every call.
		if (category.getKey() != null) {
			if (mDrawableMap.containsKey(category.getKey())) {
				// Later calls return the cached object's drawable, so the same instance is reused
				// for a key across rows.
				drawable = mDrawableMap.get(category.getKey()).getStateListDrawable();
			} else {
				mDrawableMap.put(category.getKey(), new LoadStateDrawable(context, category.getIcon_default(), category.getIcon_focus(), w, h, this));
			}
		}
		
		return drawable;
	}
	
	/**
	 * Holds the views looked up once at inflation and kept in the row's tag.
	 */
	class ViewHolder {
		ImageView iv_Icon;
		TextView tv_Name;
	}
}
