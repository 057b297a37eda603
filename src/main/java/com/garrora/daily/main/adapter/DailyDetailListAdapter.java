/*
 * Turns a mixed list of home headers, question items and comments into ListView rows, reshaping
 * the raw list first. The constructor passes the list to analysisData, which merges each run of
 * consecutive Items not named "讲义" into a List that becomes one container row. getItemViewType
 * then maps each row to one of four view types by its runtime class. getView inflates or reuses a
 * layout with a holder per type, stores the row in the shared obj field and dispatches to the
 * matching setItem overload, which fills the views and calls createOptionItem to build answer
 * options. isFullScreen, themeMeta and max are set from outside and read on each bind.
 */
package com.garrora.daily.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrora.daily.R;
import com.garrora.daily.common.Utils;
import com.garrora.daily.main.entry.detail.CommentItem;
import com.garrora.daily.main.entry.detail.Items;
import com.garrora.daily.main.entry.detail.Option;
import com.garrora.daily.main.entry.detail.ThemeMeta;
import com.garrora.daily.main.entry.home.HomeItem;
import com.garrora.daily.widget.adapter.AbsBaseAdapter;
import com.garrora.daily.widget.text.MTextView;

import java.util.ArrayList;
import java.util.List;

public class DailyDetailListAdapter extends AbsBaseAdapter {

	private Context context = null;
	private List<Object> mList = null;
	/**
	 * Row currently being bound. getView assigns it before dispatching, and the
	 * ItemContainerHolder, ItemNormalHolder, HomeItemHolder and CommentHolder overloads read it
	 * instead of fetching by position, so calling them without that step would bind the previous
	 * row's data.
	 */
	private Object obj = null;
	private Items items = null;
	private HomeItem homeItem = null;
	private ThemeMeta themeMeta = null;
	/**
	 * When true, each bind sets the row's top-level section to GONE. It defaults to false and
	 * affects only rows bound after setIsFullScreen is called.
	 */
	private boolean isFullScreen;
	/**
	 * Number shown above the first comment of a run. It stays 0 until notifyDataSetChanged(int)
	 * passes a positive value.
	 */
	private int max = 0;
	/**
	 * Must equal the number of TYPE_ constants, which run 0 to 3, because ListView sizes its
	 * recycler from getViewTypeCount and requires every getItemViewType result to be below it.
	 */
	final int VIEW_TYPE = 4;
	final int TYPE_HOME_ITEM = 0;
	final int TYPE_COMMENT_ITEM = 1;
	final int TYPE_ITEM_NORMAL = 2;
	final int TYPE_ITEM_IN_CONTAINER = 3;

	public DailyDetailListAdapter(Context context, AbsListView listView,
			List<Object> list) {
		super(context, listView);
		this.context = context;
		this.mList = list;
		// At this point mList already references list, so analysisData skips the clear and only
		// replaces mList with a new grouped list; the caller's list keeps its ungrouped contents.
		analysisData(list);
	}

	/**
	 * Groups consecutive Items (except the "讲义" ones) into lists so that
	 * they are shown together in one container row.
	 */
	@SuppressWarnings("unchecked")
	public void analysisData(List<Object> list) {
		// Clears the list currently held only when a different list is passed in; the constructor
		// passes the same reference, so nothing is cleared there.
		if (this.mList != null && this.mList != list) {
			this.mList.clear();
		}
		List<Object> data = new ArrayList<Object>();
		List<Items> temp = null;
		// needNew is true while no run is open. A run is added to data only while needNew is
		// false, so each run is emitted once.
		boolean needNew = true;
		// Example: [H, A, B, L, C, X], where L is named "讲义" and X is a CommentItem, becomes [H,
		// [A,B], L, [C], X]. A opens a run, B joins it, L flushes [A,B] and is added alone, C
		// opens a new run, and X flushes [C].
		for (Object o : list) {
			if (o instanceof Items) {
				Items i = (Items) o;
				// getName() must not return null here, whereas the binders use TextUtils.isEmpty
				// and accept a null name.
				if (i.getName().equals("讲义")) {
					if (temp != null && temp.size() > 0 && !needNew) {
						data.add(temp);
						needNew = true;
					}
					data.add(o);
				} else {
					// Every Items not named "讲义" lands inside a List, even when it stands alone,
					// so only "讲义" items reach data as bare Items.
					if (temp == null || needNew) {
						temp = new ArrayList<Items>();
					}
					needNew = false;
					temp.add(i);
				}
			} else {
				if (temp != null && temp.size() > 0 && !needNew) {
					data.add(temp);
					needNew = true;
				}
				data.add(o);
			}
		}
		// Flushes a run that reaches the end of the input.
		if (temp != null && temp.size() > 0 && !needNew) {
			data.add(temp);
		}
		// No refresh is triggered here, so a caller that regroups must call notifyDataSetChanged
		// itself.
		this.mList = data;
	}

	public void setThemeMeta(ThemeMeta themeMeta) {
		this.themeMeta = themeMeta;
	}

	@Override
	public int getCount() {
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

	/**
	 * True for the final row, or for a row directly followed by a CommentItem, which is the last
	 * content row before the comments. Example: rows [H, [A,B], X] give false at 0, true at 1 and
	 * true at 2.
	 */
	private boolean isLast(int position) {
		if (getCount() - 1 == position) {
			return true;
		} else {
			if (getCount() - 1 > position) {
				Object obj = getItem(position + 1);
				if (obj instanceof CommentItem) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * True when the previous row is not a CommentItem, marking the start of a comment run.
	 * Position 0 returns false, so a list that starts with a comment shows no number header. The
	 * row itself is not checked; only the comment binders call this.
	 */
	private boolean isFirstComment(int position) {
		if (position <= 0 || position >= getCount()) {
			return false;
		}
		if (!(getItem(position - 1) instanceof CommentItem)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Values of zero or below keep the previous count, so passing 0 redraws the list without
	 * changing the header number.
	 */
	public void notifyDataSetChanged(int max) {
		if (max > 0) {
			this.max = max;
		}
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		ItemContainerHolder containerHolder = null;
		ItemNormalHolder normalHolder = null;
		HomeItemHolder homeHolder = null;
		CommentHolder commentHolder = null;

		// A new row inflates its type's layout and caches view lookups in a holder stored as the
		// view's tag. A recycled view comes from the same type, because ListView reuses views by
		// getItemViewType, so the tag cast below matches.
		if (null == convertView) {
			switch (type) {
			case TYPE_HOME_ITEM:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.detail_home_item, parent, false);
				homeHolder = new HomeItemHolder();
				homeHolder.v_UpAndDown = convertView
						.findViewById(R.id.DailyDetailItem_UpAndDown);
				homeHolder.tv_UpAndDown_Name = (TextView) convertView
						.findViewById(R.id.DailyDetailItem_UpAndDown_Name);
				homeHolder.tv_UpAndDown_Title = (TextView) convertView
						.findViewById(R.id.DailyDetailItem_UpAndDown_Title);
				homeHolder.tv_UpAndDown_Date = (TextView) convertView
						.findViewById(R.id.DailyDetailItem_UpAndDown_Date);
				homeHolder.v_UpAndDown_Divider = convertView
						.findViewById(R.id.DailyDetailItem_UpAndDown_Divider);
				convertView.setTag(homeHolder);
				break;
			case TYPE_COMMENT_ITEM:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.comment_item, parent, false);
				commentHolder = new CommentHolder();
				commentHolder.v_CommentItem = convertView
						.findViewById(R.id.CommentItem);
				commentHolder.v_CommentItem_Number = convertView
						.findViewById(R.id.CommentItem_Number);
				commentHolder.tv_CommentItem_Number_Text = (TextView) convertView
						.findViewById(R.id.CommentItem_Number_Text);
				commentHolder.iv_User_Header = (ImageView) convertView
						.findViewById(R.id.CommentItem_User_Header);
				commentHolder.tv_User_Name = (TextView) convertView
						.findViewById(R.id.CommentItem_User_Name);
				commentHolder.tv_User_Area = (TextView) convertView
						.findViewById(R.id.CommentItem_User_Area);
				commentHolder.tv_User_Title = (TextView) convertView
						.findViewById(R.id.CommentItem_User_Title);
				commentHolder.tv_Date = (TextView) convertView
						.findViewById(R.id.CommentItem_Date);
				commentHolder.tv_CommentContent = (TextView) convertView
						.findViewById(R.id.CommentItem_Content);
				convertView.setTag(commentHolder);
				break;
			case TYPE_ITEM_NORMAL:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.detail_item_normal, parent, false);
				normalHolder = new ItemNormalHolder();
				normalHolder.v_Body = convertView
						.findViewById(R.id.DailyDetailItem_Body);
				normalHolder.tv_Name = (TextView) convertView
						.findViewById(R.id.DailyDetailItem_Name);
				normalHolder.tv_Content = (MTextView) convertView
						.findViewById(R.id.DailyDetailItem_Content);
				normalHolder.option_Panel = (LinearLayout) convertView
						.findViewById(R.id.DailyDetailItem_Option_Panel);
				convertView.setTag(normalHolder);
				break;
			case TYPE_ITEM_IN_CONTAINER:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.detail_item_container, parent, false);
				containerHolder = new ItemContainerHolder();
				containerHolder.v_Container = (LinearLayout) convertView
						.findViewById(R.id.DailyDetailItem_Container);
				convertView.setTag(containerHolder);
				break;
			}
		} else {
			switch (type) {
			case TYPE_HOME_ITEM:
				homeHolder = (HomeItemHolder) convertView.getTag();
				break;
			case TYPE_COMMENT_ITEM:
				commentHolder = (CommentHolder) convertView.getTag();
				break;
			case TYPE_ITEM_NORMAL:
				normalHolder = (ItemNormalHolder) convertView.getTag();
				break;
			case TYPE_ITEM_IN_CONTAINER:
				containerHolder = (ItemContainerHolder) convertView.getTag();
				break;
			}
		}
		// Must run before the dispatch below, because those setItem overloads take their data from
		// obj.
		obj = getItem(position);
		switch (type) {
		case TYPE_HOME_ITEM:
			setItem(homeHolder, position);
			break;
		case TYPE_COMMENT_ITEM:
			setItem(commentHolder, position);
			break;
		case TYPE_ITEM_NORMAL:
			setItem(normalHolder, position);
			break;
		case TYPE_ITEM_IN_CONTAINER:
			setItem(containerHolder, position);
			break;
		}
		return convertView;
	}

	@SuppressWarnings("unchecked")
	private void setItem(ItemContainerHolder holder, int position) {
		List<Items> tempList = (List<Items>) obj;
		if (tempList != null) {
			// Children are rebuilt on every bind rather than reused, so a recycled container first
			// drops the previous row's items.
			holder.v_Container.removeAllViews();
			holder.v_Container.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
			LinearLayout child = null;
			ItemNormalHolder itemHolder = null;
			for (Items item : tempList) {
				// Inflated with a null parent, so the root's layout params from the XML are not
				// applied when the child is added to the container.
				child = (LinearLayout) LayoutInflater.from(context).inflate(
						R.layout.detail_item_normal, null);
				itemHolder = new ItemNormalHolder();
				itemHolder.v_Body = child
						.findViewById(R.id.DailyDetailItem_Body);
				itemHolder.tv_Name = (TextView) child
						.findViewById(R.id.DailyDetailItem_Name);
				itemHolder.tv_Content = (MTextView) child
						.findViewById(R.id.DailyDetailItem_Content);
				itemHolder.option_Panel = (LinearLayout) child
						.findViewById(R.id.DailyDetailItem_Option_Panel);
				itemHolder.v_Body.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(item.getName())) {
					itemHolder.tv_Name.setVisibility(View.VISIBLE);
					itemHolder.tv_Name.setText(item.getName());
				} else {
					itemHolder.tv_Name.setVisibility(View.GONE);
				}
				itemHolder.tv_Content.setMText(item.getContent(), themeMeta);
				// isLast(position) describes the whole container row, so every item in the group
				// gets the same decision about the last-option divider.
				createOptionItem(itemHolder.option_Panel, item.getOptions(),
						isLast(position));
				// Each child is tagged with the container's holder, not with its own
				// ItemNormalHolder.
				child.setTag(holder);
				holder.v_Container.addView(child);
			}
		}

	}

	private void setItem(ItemNormalHolder holder, int position) {
		items = (Items) obj;
		// In full screen only v_Body is hidden; the name, content and options below are still
		// filled.
		holder.v_Body.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
		if (!TextUtils.isEmpty(items.getName())) {
			holder.tv_Name.setVisibility(View.VISIBLE);
			holder.tv_Name.setText(items.getName());
		} else {
			holder.tv_Name.setVisibility(View.GONE);
		}
		holder.tv_Content.setMText(items.getContent(), themeMeta);
		createOptionItem(holder.option_Panel, items.getOptions(),
				isLast(position));
	}

	private void setItem(HomeItemHolder holder, int position) {
		homeItem = (HomeItem) obj;
		holder.v_UpAndDown.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
		holder.tv_UpAndDown_Name.setText(homeItem.getUpAndDown());
		holder.tv_UpAndDown_Title.setText(homeItem.getTitle());
		// enable_time is multiplied by the long literal 1000L so the product is computed as long.
		// For example, 1500000000 * 1000 would overflow as int but gives 1500000000000 as long.
		holder.tv_UpAndDown_Date.setText(Utils.formatTime(Utils.SDF_MM_DD,
				homeItem.getEnable_time() * 1000L));
		// The divider shows only on the last content row before the comments or at the end of the
		// list.
		if (isLast(position)) {
			holder.v_UpAndDown_Divider.setVisibility(View.VISIBLE);
		} else {
			holder.v_UpAndDown_Divider.setVisibility(View.GONE);
		}
	}

	private void setItem(CommentHolder holder, int position) {
		CommentItem item = (CommentItem) obj;
		holder.v_CommentItem.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
		if (isFirstComment(position)) {
			holder.v_CommentItem_Number.setVisibility(View.VISIBLE);
			// Shows max, not a count of comment rows. For example, after notifyDataSetChanged(25)
			// it reads 25 however many comments are loaded.
			holder.tv_CommentItem_Number_Text.setText(max + "");
		} else {
			holder.v_CommentItem_Number.setVisibility(View.GONE);
		}
		// Only http or https avatar URLs are loaded; anything else shows the default header
		// drawable. Tagging each request with context groups them so they can be paused or
		// cancelled by that tag.
		if (URLUtil.isNetworkUrl(item.getAvator())) {
			Picasso.with(context)
					.load(item.getAvator())
					.tag(context)
					.placeholder(R.drawable.daily_detail_header_default)
					.into(holder.iv_User_Header);
		} else {
			Picasso.with(context)
					.load(R.drawable.daily_detail_header_default)
					.tag(context).into(holder.iv_User_Header);
		}
		holder.tv_User_Name.setText(item.getNickname());
		holder.tv_User_Area.setText(item.getProvince());
		holder.tv_User_Title.setText(item.getTitle());
		holder.tv_Date.setText(item.getDt());
		holder.tv_CommentContent.setText(item.getContent());
	}

	/**
	 * Binds into a holder that carries all three sections and fetches the item itself by position.
	 * It shows the section matching the item's runtime class; an item of any other class leaves
	 * the visibilities unchanged.
	 */
	private void setItem(ViewHolder holder, int position) {
		obj = getItem(position);
		if (obj instanceof Items) {
			items = (Items) obj;
			holder.v_Body.setVisibility(View.VISIBLE);
			holder.v_UpAndDown.setVisibility(View.GONE);
			holder.v_CommentItem.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(items.getName())) {
				holder.tv_Name.setVisibility(View.VISIBLE);
				holder.tv_Name.setText(items.getName());
			} else {
				holder.tv_Name.setVisibility(View.GONE);
			}
			holder.tv_Content.setMText(items.getContent(), themeMeta);
			createOptionItem(holder.option_Panel, items.getOptions(),
					isLast(position));
		} else if (obj instanceof HomeItem) {
			homeItem = (HomeItem) obj;
			holder.v_Body.setVisibility(View.GONE);
			holder.v_UpAndDown.setVisibility(View.VISIBLE);
			holder.v_CommentItem.setVisibility(View.GONE);
			holder.tv_UpAndDown_Name.setText(homeItem.getUpAndDown());
			holder.tv_UpAndDown_Title.setText(homeItem.getTitle());
			holder.tv_UpAndDown_Date.setText(Utils.formatTime(Utils.SDF_MM_DD,
					homeItem.getEnable_time() * 1000L));
			if (isLast(position)) {
				holder.v_UpAndDown_Divider.setVisibility(View.VISIBLE);
			} else {
				holder.v_UpAndDown_Divider.setVisibility(View.GONE);
			}
		} else if (obj instanceof CommentItem) {
			holder.v_Body.setVisibility(View.GONE);
			holder.v_UpAndDown.setVisibility(View.GONE);
			holder.v_CommentItem.setVisibility(View.VISIBLE);
			CommentItem item = (CommentItem) obj;
			if (isFirstComment(position)) {
				holder.v_CommentItem_Number.setVisibility(View.VISIBLE);
				holder.tv_CommentItem_Number_Text.setText(max + "");
			} else {
				holder.v_CommentItem_Number.setVisibility(View.GONE);
			}
			if (URLUtil.isNetworkUrl(item.getAvator())) {
				Picasso.with(context)
						.load(item.getAvator())
						.tag(context)
						.placeholder(R.drawable.daily_detail_header_default)
						.into(holder.iv_User_Header);
			} else {
				Picasso.with(context)
						.load(R.drawable.daily_detail_header_default)
						.tag(context).into(holder.iv_User_Header);
			}
			holder.tv_User_Name.setText(item.getNickname());
			holder.tv_User_Area.setText(item.getProvince());
			holder.tv_User_Title.setText(item.getTitle());
			holder.tv_Date.setText(item.getDt());
			holder.tv_CommentContent.setText(item.getContent());
		}
		// Applied last so that full screen overrides whichever section was made visible above.
		if (isFullScreen) {
			holder.v_Body.setVisibility(View.GONE);
			holder.v_UpAndDown.setVisibility(View.GONE);
			holder.v_CommentItem.setVisibility(View.GONE);
		}
	}

	/**
	 * 创建答案部分ITEM
	 * 
	 * @param linear
	 *            容器 （父节点）
	 */
	private void createOptionItem(LinearLayout linear,
			ArrayList<Option> options, boolean isLast) {
		// Options are rebuilt on each bind, so the panel is emptied before it is refilled. A null
		// or empty list hides the panel.
		linear.removeAllViews();
		if (options == null || options.size() <= 0) {
			linear.setVisibility(View.GONE);
		} else {
			linear.setVisibility(View.VISIBLE);
			for (int i = 0; i < options.size(); i++) {
				LinearLayout child = (LinearLayout) LayoutInflater.from(context).inflate(
						R.layout.daily_detail_option_item, null);
				OptionItemHolder holder = new OptionItemHolder();
				holder.mOption_Button = (Button) child
						.findViewById(R.id.detail_option_item_button);
				holder.mOption_Text = (MTextView) child
						.findViewById(R.id.detail_option_item_text);
				holder.mOption_Divider_Bottom = child
						.findViewById(R.id.detail_option_item_divider_bottom);
				holder.mOption_Text.setResizeEnable(false);

				// Only the final option gets a bottom divider, and only when the row is not last.
				// Example: three options in a middle row show the divider under the third option
				// only.
				if (i == options.size() - 1 && !isLast) {
					holder.mOption_Divider_Bottom.setVisibility(View.VISIBLE);
				} else {
					holder.mOption_Divider_Bottom.setVisibility(View.GONE);
				}

				// The theme attribute resolves to a resource id and then to a colour, so each
				// theme supplies its own option text colour. typedValue is reused for the later
				// lookups.
				TypedValue typedValue = new TypedValue();
				context.getTheme().resolveAttribute(
						R.attr.detail_option_button_text_color, typedValue,
						true);
				holder.mOption_Button.setTextColor(context.getResources()
						.getColor(typedValue.resourceId));

				// A correct option (getCorrect() == 1) switches to the option_right background and
				// overrides the text colour set just above.
				if (options.get(i).getCorrect() == 1) {
					context.getTheme().resolveAttribute(R.attr.option_right,
							typedValue, true);
					holder.mOption_Button
							.setBackgroundResource(typedValue.resourceId);

					context.getTheme().resolveAttribute(
							R.attr.button_text_color, typedValue, true);
					holder.mOption_Button.setTextColor(context.getResources()
							.getColor(typedValue.resourceId));
				}

				// The label is taken from Utils.Option_Names by index, so a row may not have more
				// options than that array has entries. The tag stores the same index.
				holder.mOption_Button.setText(Utils.Option_Names[i]);
				holder.mOption_Button.setTag(i);
				holder.mOption_Text
						.setMText(options.get(i).getContentList(), themeMeta);
				child.setTag(holder);
				linear.addView(child);
			}
		}

	}

	public void setIsFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public int getItemViewType(int position) {
		// A List here is a grouped run built by analysisData.
		int type = TYPE_ITEM_NORMAL;
		Object obj = mList.get(position);
		if (obj instanceof HomeItem) {
			type = TYPE_HOME_ITEM;
		} else if (obj instanceof CommentItem) {
			type = TYPE_COMMENT_ITEM;
		} else if (obj instanceof Items) {
			type = TYPE_ITEM_NORMAL;
		} else if (obj instanceof List) {
			type = TYPE_ITEM_IN_CONTAINER;
		}
		return type;
	}

	/**
	 * Holds the views of the home, body and comment sections together. The setItem overload that
	 * takes it chooses which section to show from the item's class.
	 */
	class ViewHolder {
		View v_UpAndDown = null;
		TextView tv_UpAndDown_Name;
		TextView tv_UpAndDown_Title;
		TextView tv_UpAndDown_Date;
		View v_UpAndDown_Divider;

		View v_Body;
		TextView tv_Name;
		MTextView tv_Content;
		LinearLayout option_Panel;

		View v_CommentItem;
		View v_CommentItem_Number;
		TextView tv_CommentItem_Number_Text;
		ImageView iv_User_Header;
		TextView tv_User_Name;
		TextView tv_User_Area;
		TextView tv_User_Title;
		TextView tv_Date;
		TextView tv_CommentContent;
	}

	/**
	 * Each holder below caches the views of one layout. getView stores it as the row's tag and
	 * reads it back when the view is reused.
	 */
	class HomeItemHolder {
		View v_UpAndDown = null;
		TextView tv_UpAndDown_Name;
		TextView tv_UpAndDown_Title;
		TextView tv_UpAndDown_Date;
		View v_UpAndDown_Divider;
	}

	class CommentHolder {
		View v_CommentItem;
		View v_CommentItem_Number;
		TextView tv_CommentItem_Number_Text;
		ImageView iv_User_Header;
		TextView tv_User_Name;
		TextView tv_User_Area;
		TextView tv_User_Title;
		TextView tv_Date;
		TextView tv_CommentContent;
	}

	class ItemNormalHolder {
		View v_Body;
		TextView tv_Name;
		MTextView tv_Content;
		LinearLayout option_Panel;
	}

	/**
	 * Holds only the outer LinearLayout; its per-item children are inflated on each bind.
	 */
	class ItemContainerHolder {
		LinearLayout v_Container;
	}

	/**
	 * Created for each option inside createOptionItem and set as that option view's tag.
	 */
	class OptionItemHolder {
		Button mOption_Button;
		MTextView mOption_Text;
		View mOption_Divider_Bottom;
	}
}
