/*
 * Shows the user's saved items as a paged list read from the local database. Each query is posted
 * to the application handler as a delayed QUERY_COLLECTION_ITEMS_TASK message, and its result
 * comes back through queryProcess, which turns the cursor into items and switches to the UI
 * thread. There, setDataList drops the extra look-ahead row and updateListView either replaces or
 * extends the static mList that the adapter shows. The fields mOffset, mQueryNum and mLastDrid
 * carry state from each query to its result. Pull-to-refresh resets the offset and reloads as many
 * rows as are currently shown.
 */
package com.garrora.daily.main.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrora.daily.R;
import com.garrora.daily.common.UiUtils;
import com.garrora.daily.data.dao.ArticleDao;
import com.garrora.daily.data.kit.DbExecutor;
import com.garrora.daily.data.kit.DbQueryProcess;
import com.garrora.daily.data.parcel.CollectionQuery;
import com.garrora.daily.main.activity.base.BaseActivity;
import com.garrora.daily.main.adapter.CollectionAdapter;
import com.garrora.daily.main.app.DailyApplication;
import com.garrora.daily.main.entry.home.HomeDateItem;
import com.garrora.daily.main.entry.home.HomeItem;
import com.garrora.daily.widget.xlist.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 收藏的列表
 * 
 */
public class CollectionActivity extends BaseActivity {
	/**
	 * Static so getCollectionList can return it without an instance; initData replaces it with a
	 * new synchronized list each time an instance is created, so callers get the list of the most
	 * recently created instance.
	 */
	private static List<HomeItem> mList;
	// 每页加载的条数
	private final int ONE_PAGE_NUM = 10;
	// 图片加载器
	private Picasso picasso;
	// list
	private XListView mListView;
	// 列表适配器
	private CollectionAdapter mAdapter;
	// context上下文
	private Context mContext;
	// 数据加载的偏移量
	private int mOffset;
	// 上一次查询的最后一条的DRID
	private String mLastDrid;
	// 一次加载的查询条数
	private int mQueryNum;
	// 顶部标题
	private TextView mTopTitle;
	// 顶部关闭
	private ImageView mTopBack;
	// 正在加载的进度栏
	private View mLoadingView;
	// 无数据显示的布局
	private View mNoDataView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		this.mContext = this;
		// The scroll listener pauses and resumes Picasso requests by tag mContext, so only
		// requests tagged with this activity are affected.
		picasso = Picasso.with(mContext);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public static List<HomeItem> getCollectionList() {
		return mList;
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// View--ListView
		mListView = (XListView) findViewById(R.id.collection_list_view);
		mListView.setPullRefreshEnable(true);// 下拉刷新
		mListView.setPullLoadEnable(true);// 加载更多
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// With the offset at 0, updateListView clears the list before adding the reloaded
				// rows. mList.size() is passed as the page size, and queryLocalData replaces an
				// empty list (0) or a size above 50 with 11.
				mOffset = 0;
				mLastDrid = "";
				mListView.setSelection(0);
				// 因为是刷新列表,所以列表有多少条,就要加载出来的条数多少,末尾按此更新
				queryLocalData(mList.size());
			}

			@Override
			public void onLoadMore() {
				queryLocalData();
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a fling pauses image loading; idle and finger-drag both resume it.
				switch (scrollState) {
				// 静止或手指拖动时恢复加载图片
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					picasso.resumeTag(mContext);
					break;
				default:
					picasso.pauseTag(mContext);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getAdapter().getItem(position);
				if ((null != obj) && (obj instanceof HomeItem)) {
					HomeItem item = (HomeItem) obj;
					// Rows of type HomeDateItem open nothing.
					if (item instanceof HomeDateItem) {
						return;
					}
					UiUtils.showDailyDetailActivity(mContext, item, position - 1, 2);// 因为加了头部，所以列表上第N个itmem对应mList里面的是N-1个
					overridePendingTransition(R.anim.in_from_right, R.anim.motionless);
				}
			}
		});
		// View--ListView

		// TopBar
		mTopTitle = (TextView) findViewById(R.id.SimpleTopBar_Title);
		mTopTitle.setText("我的收藏");
		mTopBack = (ImageView) findViewById(R.id.SimpleTopBar_Close);
		mTopBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// TopBar
		setLeftRightView(findViewById(R.id.collection_frame_layout));
		// loading布局与无网络，无数据时的提示布局
		mLoadingView = findViewById(R.id.MyLoading);
		mNoDataView = findViewById(R.id.no_data_layout);
		// The loading view stays up until the first query result arrives and calls showContent or
		// showNoData.
		showLoading();
	}

	/**
	 * 显示无网络，无数据时的提示布局
	 */
	private void showNoData() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 查询数据结束
				if ((0 == mOffset) && (null != mList) && !mList.isEmpty()) {
					mList.clear();// 清空
					mAdapter.notifyDataSetChanged();
				}
				mNoDataView.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 显示正在加载布局
	 */
	private void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
		mNoDataView.setVisibility(View.GONE);
	}

	/**
	 * 显示内容的布局
	 */
	private void showContent() {
		mLoadingView.setVisibility(View.GONE);
		mNoDataView.setVisibility(View.GONE);
	}

	/**
	 * 初始化默认数据
	 */
	private void initData() {
		mOffset = 0;
		// The adapter keeps this same list instance, so later clear and addAll calls followed by
		// notifyDataSetChanged update the screen.
		mList = Collections.synchronizedList(new ArrayList<HomeItem>());
		mAdapter = new CollectionAdapter(mContext, mList);
		mListView.setAdapter(mAdapter);
		queryLocalData();
	}

	/**
	 * 异步查询一部分数据
	 */
	private void queryLocalData() {
		// Asks for the default page of 11 rows, the same value used when a requested size is out
		// of range.
		queryLocalData(11);
	}

	/**
	 * 加载数据
	 */
	private void queryLocalData(int size) {
		// Only sizes from 1 to 50 are kept; for example, refreshing 30 shown rows asks for 30,
		// while refreshing an empty list asks for 11.
		if ((size > 0) && (size <= 50)) {
			mQueryNum = size;
		} else {
			mQueryNum = 11;
		}
		// One row more than the page is requested as a look-ahead, so setDataList can tell whether
		// another page exists; for example, 11 asks for 12 rows starting at mOffset.
		final CollectionQuery query = new CollectionQuery(mQueryNum + 1, mOffset, queryProcess);
		Handler handler = DailyApplication.getInstance().getHandler();
		// The query runs 1000 ms later through the application handler, and its outcome returns
		// through queryProcess.
		handler.sendMessageDelayed(handler.obtainMessage(DbExecutor.QUERY_COLLECTION_ITEMS_TASK, query), 1000);
	}

	/**
	 * 更新列表
	 * 
	 * @param list
	 */
	private void updateListView(List<HomeItem> list) {
		// An offset of 0 means a first load or a refresh, so the new rows replace the list instead
		// of being appended.
		if ((0 == mOffset) && !mList.isEmpty()) {
			mList.clear();// 清空
			mListView.setSelection(0);
		}
		mList.addAll(list);
		// The next load-more starts after the last shown row; for example, after 11 rows the next
		// query uses offset 11.
		mOffset = mList.size();// 已经加载的数量
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 加载完本地数据之后设定一些属性
	 * 
	 * @param list
	 */
	private void setDataList(List<HomeItem> list) {
		// The caller never passes an empty list; an empty one would throw at list.get. When a
		// look-ahead row exists, last is that hidden row, so mLastDrid holds the drid just past
		// the shown page. Otherwise it holds the final shown row. A load-more page is always
		// appended; a refresh only reloads when that drid changed or the page size differs from
		// what is shown.
		HomeItem last = null;
		// 查询到的结果集合
		int resultSize = list.size();
		// 最后一个是查询额外的一个
		if (resultSize > mQueryNum) {
			// 移除最后一条 - 这是查询的最后一条
			last = list.remove(resultSize - 1);
			// 不是最后一页，可以继续加载
			mListView.setPullLoadEnable(true);
		} else {
			// 获取最后一条
			last = list.get(resultSize - 1);
			// 是最后一页，禁止继续加载
			mListView.setPullLoadEnable(false);
		}

		// 需要加载的部分数据
		// 当期页面最后一条不等于查询返回的最后一条 - 说明中间插入了新的收藏
		boolean needUpdate = !TextUtils.equals(last.getDrid(), mLastDrid);
		// 如果插入了新的数据，那么直接更新
		// 否则最新的部分数据已经存在于列表中，并且已经加载过
		if (needUpdate || list.size() != mList.size() || mOffset > 0) {
			// 更新列表
			updateListView(list);
			// 记录最后一条的drid
			mLastDrid = last.getDrid();
		}
	}

	/**
	 * Passed into every CollectionQuery. Both callbacks move to the UI thread before touching
	 * views or mList.
	 */
	private DbQueryProcess queryProcess = new DbQueryProcess() {
		@Override
		public void onSuccess(final Cursor cursor) {
			// The cursor is converted before switching threads; the result may be null or empty,
			// and both cases go to showNoData.
			final List<HomeItem> list = ArticleDao.getInstance().cursorToItemList(cursor);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Both indicators are stopped, because the same callback serves refresh and
					// load-more.
					mListView.stopRefresh();
					mListView.stopLoadMore();
					// 接下来数据库中取查询集合
					if ((null != list) && !list.isEmpty()) {
						setDataList(list);
						showContent();
					} else {
						showNoData();
					}
				}
			});
		}

		@Override
		public void onFailure(int errCode) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 查询数据结束
					if (0 == mOffset) {
						showNoData();
					}
					// After a failure, both pull actions are turned off, so the list cannot start
					// any further queries.
					mListView.setPullRefreshEnable(false);
					mListView.setPullLoadEnable(false);
				}
			});
		}
	};
}
