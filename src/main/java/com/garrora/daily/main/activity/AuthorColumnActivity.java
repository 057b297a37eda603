/*
 * Lists one author's recommendation items page by page, using the "AUID" and "AUTHOR_NAME" intent
 * extras for the request and the title. loadData() sends "recommendation/list" with fromid,
 * last_enable_time and auid through one reused RequestExecutor and ColumnRequestListener; fromid 0
 * asks for the first page, otherwise the previous page's lastid is used. Replies replace or extend
 * the static mHomeList, which getList() callers and the HomeListAdapter share. mHomeInfo keeps the
 * latest page's lastid, last_enable_time and has_more for the next request. Pull-to-refresh resets
 * mHomeInfo to start over, and load-more proceeds only while has_more is true.
 */
package com.garrora.daily.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.garrora.daily.R;
import com.garrora.daily.common.ClickUtil;
import com.garrora.daily.common.Constants;
import com.garrora.daily.common.JSONUtil;
import com.garrora.daily.common.MobileUtils;
import com.garrora.daily.common.UiUtils;
import com.garrora.daily.http.RequestExecutor;
import com.garrora.daily.http.RequestListener;
import com.garrora.daily.main.activity.base.BaseActivity;
import com.garrora.daily.main.activity.base.OnRefreshListener;
import com.garrora.daily.main.adapter.HomeListAdapter;
import com.garrora.daily.main.entry.ResultObject;
import com.garrora.daily.main.entry.home.HomeDateItem;
import com.garrora.daily.main.entry.home.HomeInfo;
import com.garrora.daily.main.entry.home.HomeItem;
import com.garrora.daily.widget.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import timber.log.Timber;

public class AuthorColumnActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

	// -----首页内容-----
	private static List<HomeItem> mHomeList = new ArrayList<HomeItem>();

	// 是谁
	private int auid = 0;
	// 作者名称
	private String authorName = null;

	// -----topbar----
	private ImageView iv_TopBar_Close = null;
	private TextView tv_TopBar_Title = null;

	// -----首页列表-----
	private XListView mListView = null;
	// -----private-----
	private RequestExecutor mRequestExecutor = null;
	/**
	 * Kept beside the executor so that loadData can change its paging fields before each reuse.
	 */
	private ColumnRequestListener mColumnRequestListener = null;
	// 首页内容对象
	private HomeInfo mHomeInfo = null;
	// -----首页Adapter-----
	private HomeListAdapter mHomeListAdapter = null;

	private OnRefreshListener onRefreshListener = new OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Used by the error view's refresh button. Unlike onRefresh it keeps mHomeInfo, so
			// when a page was already loaded the retry asks for the page after that page's lastid.
			loadData(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// Called without the loading flag, so the first load neither calls notifyShowLoadingView
		// nor setPullLoadEnable.
		loadData();
	}

	/**
	 * 设置是谁
	 * 
	 * @param auid
	 */
	private void setAuid(int auid) {
		this.auid = auid;
	}

	/**
	 * 是谁
	 * 
	 * @return
	 */
	private int getAuid() {
		return this.auid;
	}

	/**
	 * 设置作者姓名
	 */
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	/**
	 * 获取作者姓名
	 */
	public String getAuthorName() {
		return this.authorName;
	}

	/**
	 * 获取首页文章列表
	 * 
	 * @return
	 */
	public static List<HomeItem> getList() {
		return mHomeList;
	}

	/**
	 * 从Intent获取各种信息
	 */
	private void getDataFromIntent() {
		// 是谁
		setAuid(getIntent().getIntExtra("AUID", 0));
		// 作者姓名
		setAuthorName(getIntent().getStringExtra("AUTHOR_NAME"));
	}

	/**
	 * 初始化
	 */
	private void init() {
		getDataFromIntent();
		initViews();
		// 设置适配器
		setAdapter();
		// 添加左右拉监听
		setLeftRightView(mListView);
	}

	/**
	 * 初始化views
	 */
	private void initViews() {
		setContentView(R.layout.activity_author_column);
		// -----TopBar-----
		iv_TopBar_Close = (ImageView) findViewById(R.id.SimpleTopBar_Close);
		tv_TopBar_Title = (TextView) findViewById(R.id.SimpleTopBar_Title);
		// 作者专栏
		tv_TopBar_Title.setText(getAuthorName() +"专栏");
		// 退出
		iv_TopBar_Close.setOnClickListener(this);
		// -----首页列表-----
		mListView = (XListView) findViewById(R.id.AuthorColumn_ListView);
		// 设置监听器
		mListView.setXListViewListener(this);
		// 点击监听
		mListView.setOnItemClickListener(this);
		// -----其他-----
		// 正在加载
		setLoadingView(findViewById(R.id.MyLoading));
		// 没有网络
		setNetWorkErrorView(findViewById(R.id.MyNetWorkError));
		// 刷新按钮
		setRefreshView(findViewById(R.id.MyNetWorkError_Refresh), onRefreshListener);
	}

	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		// The adapter is given the static list itself, so mHomeList is only ever cleared and
		// appended in place.
		mHomeListAdapter = new HomeListAdapter(this, mListView, mHomeList, null);
		mListView.setAdapter(mHomeListAdapter);
	}

	/**
	 * 重置数据
	 */
	private void resetData() {
		// 首页内容项对象
		mHomeInfo = null;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.SimpleTopBar_Close:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// With mHomeInfo dropped, loadData sends fromid 0 and last_enable_time 0, which is a
		// first-page request.
		resetData();
		loadData(false);
	}

	@Override
	public void onLoadMore() {
		if (MobileUtils.isNetworkAvailable(this)) {
			// A loaded page that reports more items is required; its lastid then becomes the next
			// fromid.
			if (mHomeInfo != null && mHomeInfo.isHas_more()) {
				loadData();
				return;
			}
		}
		// No request starts, so the footer stops loading.
		mListView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (ClickUtil.isFastDoubleClick()) {
			return;
		}
		// The first list position is not treated as an item, so the index is offset by one;
		// HomeDateItem entries are not opened.
		int index = position - 1;
		if (index >= 0 && mHomeList.size() > index) {
			HomeItem item = mHomeList.get(index);
			if (!(item instanceof HomeDateItem)) {
				// 跳转到详情
				UiUtils.showDailyDetailActivity(AuthorColumnActivity.this, item, index, 4);
				overridePendingTransition(R.anim.in_from_right, R.anim.motionless);
			}
		}
	}

	/**
	 * 将一个列表内的数据添加到首页列表中
	 * 
	 * @param list
	 * @param isClear
	 */
	private void addAllHomeItems(List<HomeItem> list, boolean isClear) {
		if (isClear) {
			mHomeList.clear();
		}
		if (list != null && !list.isEmpty()) {
			mHomeList.addAll(list);
		}
	}

	/**
	 * 滚到顶部
	 */
	private void scrollToTop() {
		// With no child views there is nothing laid out to scroll, so setSelection is skipped.
		if (mListView.getChildCount() > 0) {
			mListView.setSelection(0);
		}
	}

	/**
	 * 更新ListView,加载更多
	 * 
	 * @param homeInfo
	 *            最新获取到的数据对象
	 * @param lastId
	 *            刚才要请求的Id
	 */
	private void updateListView(HomeInfo homeInfo, int lastId) {
		// 拿最新的数据
		if (lastId == 0) {
			// A reply to a fromid 0 request always replaces both mHomeInfo and the list contents.
			mHomeInfo = homeInfo;
			// 添加到首页列表
			addAllHomeItems(mHomeInfo.getItems(), true);
		} else {
			// 加载更多
			if (mHomeInfo != null && mHomeInfo.getLastid() == lastId) {
				// A later page is appended only when it answers the page that the current
				// mHomeInfo points to. For example, with mHomeInfo.lastid 40, a reply for fromid
				// 40 is appended and becomes mHomeInfo; if mHomeInfo has already moved to lastid
				// 60, that reply is dropped, though the adapter is still notified.
				mHomeInfo = homeInfo;
				// 添加到首页列表
				addAllHomeItems(mHomeInfo.getItems(), false);
			}
		}
		// 通知更新列表视图
		mHomeListAdapter.notifyDataSetChanged(1);
		// 顶部
		if (lastId == 0) {
			scrollToTop();
		}
	}

	/**
	 * 加载数据,根据@isShowLoading看是否显示加载界面
	 * 
	 * @param isShowLoading
	 */
	private void loadData(boolean isShowLoading) {
		if (isShowLoading) {
			notifyShowLoadingView();
		}
		loadData();
		// Pull-to-load is turned on here on every call; a later reply with has_more false turns it
		// off again.
		mListView.setPullLoadEnable(true);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		if (MobileUtils.isNetworkAvailable(this)) {
			// The first call builds the listener with fromid 0 and sends it directly. Later calls
			// cancel any request in flight and reset the paging fields from mHomeInfo before
			// reusing the same executor.
			if (mRequestExecutor == null) {
				mColumnRequestListener = new ColumnRequestListener();
				mRequestExecutor = new RequestExecutor(AuthorColumnActivity.this, mColumnRequestListener);
				// 请求数据
				mRequestExecutor.requestData();
			} else {
				mRequestExecutor.cancel();
				if (mHomeInfo != null) {
					mColumnRequestListener.setFromid(mHomeInfo.getLastid());
					mColumnRequestListener.setLast_enable_time(mHomeInfo.getLast_enable_time());
				} else {
					mColumnRequestListener.setFromid(0);
					mColumnRequestListener.setLast_enable_time(0L);
				}
				mRequestExecutor.requestData();
			}
		} else {
			// Without network no request runs, so the refresh header is stopped here.
			mListView.stopRefresh();
			// 提示无网络
			notifyShowNetWorkErrorView(200L);
		}
	}

	/**
	 * 请求监听器
	 */
	private class ColumnRequestListener implements RequestListener {

		/**
		 * 0 means the first page; any other value is the lastid of the page received last.
		 */
		private int fromid = 0;
		private long last_enable_time = 0L;
		RequestParams params = null;

		public void setFromid(int fromid) {
			this.fromid = fromid;
		}

		public void setLast_enable_time(long last_enable_time) {
			this.last_enable_time = last_enable_time;
		}

		/**
		 * onCompleted relies on this to stop the indicator that went with the request: the refresh
		 * header for the first page, the load-more footer otherwise.
		 */
		public boolean isLoadFirstPage() {
			return fromid == 0;
		}

		public void onCompleted() {
			if (isLoadFirstPage()) {
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
			}
		}

		@Override
		public boolean showToastOnInvalidRequest() {
			return false;
		}

		@Override
		public RequestParams getRequestData() {
			// Rebuilt from the current paging fields and auid each time it is asked for.
			params = new RequestParams();
			params.add("fromid", fromid + "");
			params.add("last_enable_time", last_enable_time + "");
			params.add("auid", "" + getAuid());
			return params;
		}

		@Override
		public String getRequestUrl() {
			return Constants.getUrl(mSpUtil.getMainUrl(), "recommendation/list");
		}

		@Override
		public void onRequestStart() {
		}

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, String content) {
			Timber.e("onRequestSuccess-Content=" + content);
			// The indicator is stopped before parsing, so it stops even when parsing throws.
			onCompleted();
			// 隐藏加载界面
			notifyHideLoadingAndNetWorkErrorViews();
			// A parse failure, or a response without data, leaves the list and the pull-to-load
			// state unchanged and shows the network-error view.
			try {
				// 获取Json
				ResultObject<HomeInfo> resultObject = JSONUtil.gson.fromJson(content, new TypeToken<ResultObject<HomeInfo>>() {
				}.getType());
				// 拿到数据
				HomeInfo homeInfo = resultObject.getData();
				// 更新ListView
				updateListView(homeInfo, fromid);
				// 有没有更多
				boolean hasMore = homeInfo.isHas_more();
				// 如果没有更多就不能加载更多
				if (!hasMore) {
					// 不能加载更多
					mListView.setPullLoadEnable(false);
					// 停止加载更多
					mListView.stopLoadMore();
				} else {
					// With more pages left, pull-to-load stays on so that onLoadMore can ask for
					// the page after the new lastid.
					mListView.setPullLoadEnable(true);
				}
			} catch (Exception e) {
				Timber.e(e, "onRequestSuccess");
				notifyShowNetWorkErrorView(0L);
			}
		}

		@Override
		public void onRequestError(boolean isRequestFailed, int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Timber.e("onRequestError-statusCode=" + statusCode + " responseString=" + responseString);
			onCompleted();
			// 加载失败
			notifyShowNetWorkErrorView(0L);
		}

		@Override
		public void onRequestNoNetwork() {
			onCompleted();
			// 提示无网络
			notifyShowNetWorkErrorView(200L);
		}

		@Override
		public boolean isPost() {
			return false;
		}

	}

}
