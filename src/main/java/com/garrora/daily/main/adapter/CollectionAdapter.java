/*
 * Turns a list of HomeItem entries into collection rows, each showing a course badge, a title, a
 * relative date and an image. getView inflates or recycles a row with a cached holder, then
 * setItem builds the badge and padded title from two static tables keyed by the item's cid and
 * hands the image to ImageLoader.
 */
package com.garrora.daily.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrora.daily.R;
import com.garrora.daily.common.Utils;
import com.garrora.daily.data.kit.ImageLoader;
import com.garrora.daily.main.entry.home.HomeItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionAdapter extends BaseAdapter {

	private Context mContext;
	private List<HomeItem> mList;

	public CollectionAdapter(Context context, List<HomeItem> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView and getItem are not asked for any position then.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are inflated once with their children cached in the tag; a recycled row reuses that
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.collection_item,
					parent, false);
			holder.v_Body = convertView.findViewById(R.id.collection_item_body);
			holder.tv_BottomDate = (TextView) convertView.findViewById(R.id.collection_bottom_date);
			holder.tv_Icon = (TextView) convertView.findViewById(R.id.collection_item_icon);
			holder.tv_Title = (TextView) convertView.findViewById(R.id.collection_item_title);

			holder.iv_Image = (ImageView) convertView.findViewById(R.id.collection_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setItem(holder, position);

		return convertView;
	}

	private void setItem(ViewHolder holder, int position) {
		HomeItem item = (HomeItem) getItem(position);
		setTitle(holder, item);
		setImage(holder, item);
	}
	
	private void setTitle(ViewHolder holder, HomeItem item) {
		int cid = item.getCid();
		// Cleared first because the title is built with append; a recycled row would otherwise add
		// this item's text after the previous one.
		holder.tv_Title.setText("");
		
		String courseName = COURSE_NAMES.get(cid);
		// A cid missing from COURSE_NAMES hides the badge and leaves the title unpadded.
		if (!TextUtils.isEmpty(courseName)) {
			holder.tv_Icon.setVisibility(View.VISIBLE);
			holder.tv_Icon.setBackgroundResource(getIconBgColorByCid(cid));
			holder.tv_Icon.setText(courseName);

			int len = courseName.length();
			// Only the padding count is capped at 10 characters; substring(0, 10) of a longer name
			// has length 10, while the badge still shows the full name.
			if (len > 10) {
				len = courseName.substring(0, 10).length();
			}

			// pad the title with full-width spaces so it starts after the course icon
			if (len <= 2) {
				holder.tv_Title.append("　　");
			} else {
				// Padding grows with name length using integer division: a 4-character name gives
				// 4*13/20 = 2, plus 1 = 3 spaces; a 3-character name gives 1 + 1 = 2; the
				// 10-character cap gives 6 + 1 = 7.
				int n = len * 13 / 20 + 1;
				StringBuffer s = new StringBuffer();
				for (int i = 0; i < n; i++) {
					s.append("　");
				}
				holder.tv_Title.append(s.toString());
			}
		} else {
			// Visibility is set in both branches because a recycled row may have shown the badge
			// for its previous item.
			holder.tv_Icon.setVisibility(View.GONE);
		}
		holder.tv_Title.append(item.getTitle());
		// The bottom date is the text Utils.getLastTime returns for the item's enable time.
		holder.tv_BottomDate.setText(Utils.getLastTime(item.getEnable_time()));
	}
	
	private void setImage(ViewHolder holder, HomeItem item) {
		// Loading of the row image is handed to ImageLoader with the whole item.
		ImageLoader.load(mContext, item, holder.iv_Image);
	}

	private int getIconBgColorByCid(int cid) {
		Integer resId = COURSE_ICON_BGS.get(cid);
		// Falls back to the colour also used for cid 0 when the cid has no entry.
		return resId != null ? resId : R.color.normal_main_zonghe_color;
	}

	/**
	 * Badge background colours keyed by cid 0 to 19, the same keys as COURSE_NAMES; several cids
	 * share a colour, for example 2 and 3, or 1 and 11.
	 */
	private static final Map<Integer, Integer> COURSE_ICON_BGS = new HashMap<Integer, Integer>();
	static {
		COURSE_ICON_BGS.put(0,R.color.normal_main_zonghe_color);
		COURSE_ICON_BGS.put(1, R.color.normal_main_yuwen_color);
		COURSE_ICON_BGS.put(2, R.color.normal_main_shuxue_color);
		COURSE_ICON_BGS.put(3, R.color.normal_main_shuxue_color);
		COURSE_ICON_BGS.put(4,R.color.normal_main_yingyu_color);
		COURSE_ICON_BGS.put(5,R.color.normal_main_wuli_color);
		COURSE_ICON_BGS.put(6,R.color.normal_main_huaxue_color);
		COURSE_ICON_BGS.put(7,R.color.normal_main_lishi_color);
		COURSE_ICON_BGS.put(8,R.color.normal_main_zhengzhi_color);
		COURSE_ICON_BGS.put(9,R.color.normal_main_dili_color);
		COURSE_ICON_BGS.put(10,R.color.normal_main_shengwu_color);

		COURSE_ICON_BGS.put(11,R.color.normal_main_yuwen_color);
		COURSE_ICON_BGS.put(12,R.color.normal_main_shuxue_color);
		COURSE_ICON_BGS.put(13,R.color.normal_main_yingyu_color);
		COURSE_ICON_BGS.put(14,R.color.normal_main_wuli_color);
		COURSE_ICON_BGS.put(15,R.color.normal_main_huaxue_color);
		COURSE_ICON_BGS.put(16,R.color.normal_main_lishi_color);
		COURSE_ICON_BGS.put(17,R.color.normal_main_zhengzhi_color);
		COURSE_ICON_BGS.put(18,R.color.normal_main_dili_color);
		COURSE_ICON_BGS.put(19,R.color.normal_main_shengwu_color);
	}

	/**
	 * Badge labels keyed by cid; a label's length drives the title padding, and cids 2, 3 and 12
	 * share one label.
	 */
	private static final Map<Integer, String> COURSE_NAMES = new HashMap<Integer, String>();
	static {
		COURSE_NAMES.put(0, "综合");
		COURSE_NAMES.put(1, "语文");
		COURSE_NAMES.put(2, "数学");
		COURSE_NAMES.put(3, "数学");
		COURSE_NAMES.put(4, "英语");
		COURSE_NAMES.put(5, "物理");
		COURSE_NAMES.put(6, "化学");
		COURSE_NAMES.put(7, "历史");
		COURSE_NAMES.put(8, "政治");
		COURSE_NAMES.put(9, "地理");
		COURSE_NAMES.put(10, "生物");
		COURSE_NAMES.put(11, "语文");
		COURSE_NAMES.put(12, "数学");
		COURSE_NAMES.put(13, "英语");
		COURSE_NAMES.put(14, "物理");
		COURSE_NAMES.put(15, "化学");
		COURSE_NAMES.put(16, "历史");
		COURSE_NAMES.put(17, "思想品德");
		COURSE_NAMES.put(18, "地理");
		COURSE_NAMES.put(19, "生物");
	}

	class ViewHolder {
		public View v_Body;
		public TextView tv_BottomDate;
		public TextView tv_Icon;
		public TextView tv_Title;
		public ImageView iv_Image;
	}
}
