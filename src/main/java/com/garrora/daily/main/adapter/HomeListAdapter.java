/*
 * Binds a list of HomeItem rows to the home feed's list view. A HomeDateItem becomes a date
 * header; any other item becomes an article row with a title, a bottom date and an image. getView
 * inflates or reuses a row and caches its views in a ViewHolder tag. setItem then picks the row
 * kind and calls setTitle, setBottomDate and setImage. Those setters share the mode stored by
 * notifyDataSetChanged(int): with cid 0, each title gets a course tag and the bottom date is
 * hidden.
 */
package com.garrora.daily.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrora.daily.R;
import com.garrora.daily.common.Utils;
import com.garrora.daily.data.kit.ImageLoader;
import com.garrora.daily.data.kit.ReadStatePref;
import com.garrora.daily.main.entry.home.HomeDateItem;
import com.garrora.daily.main.entry.home.HomeItem;
import com.garrora.daily.widget.adapter.AbsBaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeListAdapter extends AbsBaseAdapter {
	private Context context = null;
	private List<HomeItem> mList = null;
	/**
	 * item and courseName are scratch values rewritten for every bound row; they carry no state
	 * from one row to the next.
	 */
	private HomeItem item = null;
	/**
	 * Feed mode. It stays -1 until notifyDataSetChanged(int) sets it, and only 0 turns on course
	 * tags and hides bottom dates.
	 */
	private int mCid = -1;
	private String courseName = null;
	
	private ReadStatePref mReadStatePref = null;
	private int readColor = 0;
	private int unReadColor = 0;
	/**
	 * Placeholders. The constructor replaces h with 56dp converted to pixels and sets w equal to
	 * it, so the image is square.
	 */
	private int h = 56;
	private int w = 56;

	public HomeListAdapter(Context context, AbsListView listView, List<HomeItem> list, AbsListView.OnScrollListener onScrollListener) {
		super(context, listView, onScrollListener);
		this.context = context;
		this.mList = list;
		this.mReadStatePref = ReadStatePref.getInstance(context);
		this.unReadColor = this.context.getResources().getColor(R.color.normal_main_list_item_title_color);
		this.readColor = this.context.getResources().getColor(R.color.normal_main_list_item_read_color);
		this.h = Utils.dip2px(context, 56);
		this.w = h;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public HomeItem getItem(int position) {
		// Expects a non-null list and 0 <= position < getCount().
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Stores the new mode before redrawing, so every row rebound by the refresh reads the updated
	 * mCid.
	 */
	public void notifyDataSetChanged(int cid) {
		this.mCid = cid;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.home_item, parent, false);
			holder.v_Date = convertView.findViewById(R.id.HomeItem_Date);
			holder.tv_Date = (TextView) convertView.findViewById(R.id.HomeItem_Date_Text);
			
			holder.v_Body = convertView.findViewById(R.id.HomeItem_Body);
			holder.tv_Icon = (TextView) convertView.findViewById(R.id.HomeItem_Icon);
			holder.tv_Title = (TextView) convertView.findViewById(R.id.HomeItem_Title);
			holder.tv_BottomDate = (TextView) convertView.findViewById(R.id.HomeItem_BottomDate);
			holder.iv_Image = (ImageView) convertView.findViewById(R.id.HomeItem_Image);
			// Image size is set once per inflated row and reused rows keep it, so h and w must be
			// ready before the first getView.
			holder.iv_Image.getLayoutParams().height = h;
			holder.iv_Image.getLayoutParams().width = w;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setItem(holder, position);
		return convertView;
	}
	
	private void setItem(ViewHolder holder, int position) {
		item = getItem(position);

		if (item instanceof HomeDateItem) { // 日期
			// Both visibilities are set in each branch because a reused row may last have shown
			// the other kind.
			holder.v_Body.setVisibility(View.GONE);
			holder.v_Date.setVisibility(View.VISIBLE);
			holder.tv_Date.setText(item.getMmddETime());
		} else { // 新闻
			holder.v_Date.setVisibility(View.GONE);
			holder.v_Body.setVisibility(View.VISIBLE);
			
			setTitle(holder, item);
			setBottomDate(holder, item);
			setImage(holder, item);
		}
	}
	
	private void setTitle(ViewHolder holder, HomeItem item) {
		int cid = item.getCid();

		// Clear first: the padding and title below are appended, and a reused row would otherwise
		// keep its old text.
		holder.tv_Title.setText("");
		if (mCid == 0) { // 为全部科目
			// A cid missing from the table gives null. The tag is then hidden.
			courseName = COURSE_NAMES.get(cid);
			if (!TextUtils.isEmpty(courseName)) {
				holder.tv_Icon.setVisibility(View.VISIBLE);
				holder.tv_Icon.setBackgroundResource(getIconBgColorByCid(cid));
				holder.tv_Icon.setText(courseName);
				
				// The tag text was already set from the full name, so cutting to 10 characters
				// here only caps the padding count.
				int len = courseName.length();
				if (len > 10) {
					courseName = courseName.substring(0, 10);
					len = courseName.length();
				}
				
				// 在标题前补全角空格，为科目图标留出位置
				if (len <= 2) {
					holder.tv_Title.append("　　");
				} else {
					// Padding grows by about 0.65 full-width spaces per character, plus one. For
					// 思想品德 (len 4), n = 52/20 + 1 = 3; for len 10, n = 130/20 + 1 = 7.
					int n = len * 13/20 + 1;
					StringBuffer s = new StringBuffer();
					for (int i = 0; i < n; i++) {
						s.append("　");
					}
					holder.tv_Title.append(s.toString());
				}
			} else {
				holder.tv_Icon.setVisibility(View.GONE);
			}
		} else {
			holder.tv_Icon.setVisibility(View.GONE);
		}
		holder.tv_Title.append(item.getTitle());
		
		// 设置已读、未读文章标题的颜色
		if (mReadStatePref.getBoolVal(item.getDrid())) {
			holder.tv_Title.setTextColor(readColor);
		} else {
			holder.tv_Title.setTextColor(unReadColor);
		}
	}
	
	private void setBottomDate(ViewHolder holder, HomeItem item) {
		// Only all-courses mode (mCid 0) hides the date; any other mode, including the initial -1,
		// shows it.
		if (mCid == 0) {
			holder.tv_BottomDate.setVisibility(View.GONE);
		} else {
			holder.tv_BottomDate.setVisibility(View.VISIBLE);
			// The 1000L factor keeps the multiplication in long arithmetic, so a large enable_time
			// does not overflow int.
			holder.tv_BottomDate.setText(Utils.getLastTime(item.getEnable_time() * 1000L));
		}
	}
	
	private void setImage(ViewHolder holder, HomeItem item) {
		ImageLoader.load(context, item, holder.iv_Image);
	}
	
	/**
	 * Both tables are keyed by cid 0 to 19. Cids 2 and 3 share the same colour and name, and a cid
	 * outside COURSE_NAMES gets no tag.
	 */
	private static final Map<Integer, Integer> COURSE_ICON_BGS;
	private static final Map<Integer, String> COURSE_NAMES;
	
	static {
		COURSE_ICON_BGS = new HashMap<Integer, Integer>();
		
		COURSE_ICON_BGS.put(0, R.color.normal_main_zonghe_color); // 默认  综合
		
		COURSE_ICON_BGS.put(1, R.color.normal_main_yuwen_color); // 语文
		COURSE_ICON_BGS.put(2, R.color.normal_main_shuxue_color); // 数学
		COURSE_ICON_BGS.put(3, R.color.normal_main_shuxue_color); // 数学
		COURSE_ICON_BGS.put(4, R.color.normal_main_yingyu_color); // 英语
		COURSE_ICON_BGS.put(5, R.color.normal_main_wuli_color); // 物理
		COURSE_ICON_BGS.put(6, R.color.normal_main_huaxue_color); // 化学
		COURSE_ICON_BGS.put(7, R.color.normal_main_lishi_color); // 历史
		COURSE_ICON_BGS.put(8, R.color.normal_main_zhengzhi_color); // 政治
		COURSE_ICON_BGS.put(9, R.color.normal_main_dili_color); // 地理
		COURSE_ICON_BGS.put(10, R.color.normal_main_shengwu_color); // 生物
		
		COURSE_ICON_BGS.put(11, R.color.normal_main_yuwen_color); // 语文
		COURSE_ICON_BGS.put(12, R.color.normal_main_shuxue_color); // 数学
		COURSE_ICON_BGS.put(13, R.color.normal_main_yingyu_color); // 英语
		COURSE_ICON_BGS.put(14, R.color.normal_main_wuli_color); // 物理
		COURSE_ICON_BGS.put(15, R.color.normal_main_huaxue_color); // 化学
		COURSE_ICON_BGS.put(16, R.color.normal_main_lishi_color); // 历史
		COURSE_ICON_BGS.put(17, R.color.normal_main_zhengzhi_color); // 政治
		COURSE_ICON_BGS.put(18, R.color.normal_main_dili_color); // 地理
		COURSE_ICON_BGS.put(19, R.color.normal_main_shengwu_color); // 生物
		
		COURSE_NAMES = new HashMap<Integer, String>();
		
		COURSE_NAMES.put(0, "综合"); // 默认  综合
		COURSE_NAMES.put(1, "语文"); // 语文
		COURSE_NAMES.put(2, "数学"); // 数学
		COURSE_NAMES.put(3, "数学"); // 数学
		COURSE_NAMES.put(4, "英语"); // 英语
		COURSE_NAMES.put(5, "物理"); // 物理
		COURSE_NAMES.put(6, "化学"); // 化学
		COURSE_NAMES.put(7, "历史"); // 历史
		COURSE_NAMES.put(8, "政治"); // 政治
		COURSE_NAMES.put(9, "地理"); // 地理
		COURSE_NAMES.put(10, "生物"); // 生物
		
		COURSE_NAMES.put(11, "语文"); // 语文
		COURSE_NAMES.put(12, "数学"); // 数学
		COURSE_NAMES.put(13, "英语"); // 英语
		COURSE_NAMES.put(14, "物理"); // 物理
		COURSE_NAMES.put(15, "化学"); // 化学
		COURSE_NAMES.put(16, "历史"); // 历史
		COURSE_NAMES.put(17, "思想品德"); // 思想品德
		COURSE_NAMES.put(18, "地理"); // 地理
		COURSE_NAMES.put(19, "生物"); // 生物
	}
	
	/**
	 * Falls back to the colour mapped for cid 0 when the cid has no entry.
	 */
	private int getIconBgColorByCid(int cid) {
		Integer resId = COURSE_ICON_BGS.get(cid);
		return resId == null ? R.color.normal_main_zonghe_color : resId;
	}

	/**
	 * Holds the views looked up once at inflation and kept in the row's tag, so rebinding skips
	 * findViewById.
	 */
	class ViewHolder {
		View v_Date;
		View v_Body;
		TextView tv_Date;
		
		TextView tv_Icon;
		TextView tv_Title;
		TextView tv_BottomDate;
		ImageView iv_Image;
	}
}
