/*
 * Shows one author's profile and works, with the author taken from the "AUID" intent extra.
 * onCreate builds the layout and adds a header view to the list for avatar, likes, title, intro
 * and work count. It then requests "author/info" with auid as the only parameter. A successful
 * reply is parsed into an AuthorDetail, kept in authorDetail, written into the header and copied
 * into the static works list that the adapter renders. Errors and a missing network switch to the
 * network-error view, whose refresh button repeats the request, and a scroll listener fades a top
 * bar background in as the header moves up under it.
 */
package com.garrora.daily.main.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.garrora.daily.R;
import com.garrora.daily.common.Constants;
import com.garrora.daily.common.JSONUtil;
import com.garrora.daily.common.UiUtils;
import com.garrora.daily.common.Utils;
import com.garrora.daily.http.RequestExecutor;
import com.garrora.daily.http.RequestListener;
import com.garrora.daily.main.activity.base.BaseActivity;
import com.garrora.daily.main.activity.base.OnRefreshListener;
import com.garrora.daily.main.adapter.AuthorWorksAdapter;
import com.garrora.daily.main.entry.ResultObject;
import com.garrora.daily.main.entry.detail.AuthorDetail;
import com.garrora.daily.main.entry.home.HomeItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import timber.log.Timber;

public class AuthorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Static, so the list outlives this activity and is shared by every instance and by
	 * getWorkList() callers. The adapter holds this same list, so it is only ever cleared and
	 * refilled in place, never replaced; a screen coming back to the front refills it with its
	 * own author's works.
	 */
	private static List<HomeItem> mAuthorWorkList = new ArrayList<HomeItem>();

	// -----view-----
	private LayoutInflater mInflater;
	// 是谁
	private int auid = 0;
	// -----topbar----
	private View v_TopBar = null;
	private ImageView iv_TopBar_Close = null;
	private TextView tv_TopBar_Title = null;

	// -----header-----
	private ImageView iv_AuthorHeader = null;
	private TextView tv_AuthorLike = null;
	private TextView tv_AuthorTitle = null;
	private TextView tv_AuthorIntro = null;
	private TextView tv_AuthorTotalWorks = null;

	private View v_AuthorColumn = null;
	// -----作者作品-----
	private ListView mListView = null;
	private View mHeaderView = null;
	// 用于判断列表滑动和TopBar渐隐渐显
	private int maxY = 0;
	/**
	 * Window y of the top bar, measured on the first scroll and then cached; 0 also means not
	 * measured yet, so a bar at y 0 is measured again on every call.
	 */
	private int y_TopBar = 0;
	/**
	 * Starts true so that the changeTopBar(false, 0) call in initViews passes the isTopBarHasBg
	 * check and applies the transparent styling once.
	 */
	private boolean isTopBarHasBg = true;
	// -----private-----
	private AuthorWorksAdapter mAuthorWorksAdapter = null;
	/**
	 * One TypedValue serves every theme lookup in changeTopBar; each resolveAttribute call
	 * overwrites it, so resourceId must be read right after the lookup it belongs to.
	 */
	private TypedValue mTypeValue = new TypedValue();
	// -----data-----
	private RequestExecutor loadAuthorInfoRequestExecutor = null;
	/**
	 * The last AuthorDetail received. It stays null until the first successful reply, and the
	 * avatar and column click handlers do nothing while it is null.
	 */
	private AuthorDetail authorDetail = null;
	// -----listener-----
	private OnRefreshListener onRefreshListener = new OnRefreshListener() {

		@Override
		public void onRefresh() {
			// The error view's refresh button retries the same request for the current auid.
			notifyShowLoadingView();
			loadAuthorInfo();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// 请求数据
		loadAuthorInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped until a reply has set authorDetail.
		if (authorDetail != null) {
			updateListView(authorDetail);
		}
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
	 * 初始化
	 */
	private void init() {
		// The auid is read before initViews and before any request, because getRequestData builds
		// its only parameter from it; without the extra it stays 0.
		getDataFromIntent();
		initViews();
		// 设置适配器
		setAdapter();
		// 添加左右拉监听
		setLeftRightView(mListView);
	}

	/**
	 * 从Intent获取各种信息
	 */
	private void getDataFromIntent() {
		// 是谁
		setAuid(getIntent().getIntExtra("AUID", 0));
	}

	public static List<HomeItem> getWorkList() {
		return mAuthorWorkList;
	}

	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		mAuthorWorksAdapter = new AuthorWorksAdapter(this, mAuthorWorkList);
		mListView.setAdapter(mAuthorWorksAdapter);
	}

	/**
	 * 初始化views
	 */

	private void initViews() {
		setContentView(R.layout.activity_author);
		mInflater = LayoutInflater.from(this);
		// -----TopBar-----
		v_TopBar = findViewById(R.id.SimpleTopBar);
		// The background is cleared up front so the top bar starts transparent over the header.
		v_TopBar.setBackgroundResource(0);
		iv_TopBar_Close = (ImageView) findViewById(R.id.SimpleTopBar_Close);
		tv_TopBar_Title = (TextView) findViewById(R.id.SimpleTopBar_Title);
		// 修改TopBar状态
		changeTopBar(false, 0);
		// -----作者文章列表-----
		mListView = (ListView) findViewById(R.id.Author_ListView);
		// Header-----------------------------
		addHeaderViews();
		// 设置监听
		setListViewListeners();
		// 修改点击状态
		addClickListeners();
		// -----其他-----
		// 正在加载
		setLoadingView(findViewById(R.id.MyLoading));
		// 没有网络
		setNetWorkErrorView(findViewById(R.id.MyNetWorkError));
		// 刷新按钮
		setRefreshView(findViewById(R.id.MyNetWorkError_Refresh), onRefreshListener);
	}

	/**
	 * Header
	 */
	private void addHeaderViews() {
		mHeaderView = mInflater.inflate(R.layout.author_header, null);
		// As a list header this view scrolls with the items and takes adapter position 0, which is
		// why onItemClick subtracts one.
		mListView.addHeaderView(mHeaderView);
		iv_AuthorHeader = (ImageView) mHeaderView.findViewById(R.id.AuthorHeader_UserHeader);
		tv_AuthorLike = (TextView) mHeaderView.findViewById(R.id.AuthorHeader_Like);
		tv_AuthorTitle = (TextView) mHeaderView.findViewById(R.id.AuthorHeader_Title);
		tv_AuthorIntro = (TextView) mHeaderView.findViewById(R.id.AuthorHeader_Intro);
		tv_AuthorTotalWorks = (TextView) mHeaderView.findViewById(R.id.AuthorHeader_TotalWorks);
		v_AuthorColumn = mHeaderView.findViewById(R.id.AuthorHeader_AuthorColumn);
	}

	/**
	 * 获取最大的Y给TopBar渐显渐隐用
	 * 
	 * @return
	 */
	private int getMaxY() {
		if (maxY == 0) {
			// Computed once: 89 dp converted to pixels by Utils.dip2px is the scroll distance over
			// which changeTopBar takes the bar from transparent to fully opaque.
			maxY = Utils.dip2px(this, 89.0F);
		}
		return maxY;
	}

	/**
	 * 获取TopBar的y
	 * 
	 * @return
	 */
	private int getY_TopBar() {
		if (y_TopBar == 0) {
			int[] xy = new int[2];
			// getLocationInWindow fills xy with the view's x and y in window coordinates; only y
			// is kept.
			v_TopBar.getLocationInWindow(xy);
			y_TopBar = xy[1];
		}
		return y_TopBar;
	}

	/**
	 * 设置ListView监听器
	 */
	private void setListViewListeners() {
		// 点击监听
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			int n = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_TOUCH_SCROLL:
					break;
				case SCROLL_STATE_IDLE:
					break;
				case SCROLL_STATE_FLING:
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int[] headerXY = new int[2];
				mHeaderView.getLocationInWindow(headerXY);
				// n is how far the header's top has moved above the top bar's top. For example, a
				// bar at y 50 and a header scrolled to y -30 give n 80, so the bar gets a
				// background. While the header is at or below the bar, n is 0 or less and the bar
				// stays transparent.
				n = getY_TopBar() - headerXY[1];
				if (n <= 0) {
					changeTopBar(false, 0);
				} else {
					changeTopBar(true, n);
				}
			}
		});

	}

	/**
	 * 修改点击状态
	 */
	private void addClickListeners() {
		iv_TopBar_Close.setOnClickListener(this);
		// 点击头像
		iv_AuthorHeader.setOnClickListener(this);
		// 查看作者专栏
		v_AuthorColumn.setOnClickListener(this);
	}

	/**
	 * 控制TopBar
	 * 
	 * @param hasBg
	 *            是否有背景
	 * @param n
	 *            透明度
	 */
	private void changeTopBar(boolean hasBg, int n) {
		// On every call with a background, the theme attributes are resolved again and the
		// background resource is set again before the alpha is applied.
		if (hasBg) {
			isTopBarHasBg = true;
			getTheme().resolveAttribute(R.attr.top_bar_bg, mTypeValue, true);
			v_TopBar.setBackgroundResource(mTypeValue.resourceId);
			iv_TopBar_Close.setImageResource(R.drawable.icon_title_close);
			getTheme().resolveAttribute(R.attr.top_bar_text_color, mTypeValue, true);
			tv_TopBar_Title.setTextColor(getResources().getColor(mTypeValue.resourceId));
			// Alpha scales linearly with n over getMaxY(). If getMaxY() is 200, n 100 gives
			// 100*255/200 = 127 after integer division, and any n of 200 or more is clamped to
			// 255.
			int alpha = n * 255 / getMaxY();
			if (alpha <= 0) {
				alpha = 0;
			} else if (alpha > 255) {
				alpha = 255;
			}
			// mutate() gives this background its own state, so the alpha change does not carry
			// over to other drawables loaded from the same resource.
			v_TopBar.getBackground().mutate().setAlpha(alpha);
		} else {
			// The flag makes the transparent styling run once per switch rather than on every
			// scroll event while the header is below the bar.
			if (isTopBarHasBg) {
				isTopBarHasBg = false;
				v_TopBar.setBackgroundResource(0);
				iv_TopBar_Close.setImageResource(R.drawable.icon_title_close_white);
				// 修改TopBarTilte的颜色
				getTheme().resolveAttribute(R.attr.main_title_text_color, mTypeValue, true);
				tv_TopBar_Title.setTextColor(getResources().getColor(mTypeValue.resourceId));
			}
		}
	}

	/**
	 * 点击用户头像
	 */
	private void onClickUserHeader() {
		if (authorDetail != null) {
			UiUtils.showFullScreenImageActivity(AuthorActivity.this, authorDetail.getAvatar());
		}
	}

	/**
	 * 点击专栏
	 */
	private void onClickAuthorColumn() {
		// The column screen opens only for authors with more than 10 works: an itemcount of 10
		// does nothing, while 11 opens it with this auid and the author name.
		if (authorDetail != null && authorDetail.getItemcount() > 10) {
			UiUtils.showAuthorColumnActivity(this, getAuid(), authorDetail.getAuthor());
			overridePendingTransition(R.anim.in_from_right, R.anim.motionless);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.AuthorHeader_UserHeader:
			onClickUserHeader();
			break;
		case R.id.AuthorHeader_AuthorColumn:
			onClickAuthorColumn();
			break;
		case R.id.SimpleTopBar_Close:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header view, so the list index is position minus one; the bounds check
		// also drops any position past the last item.
		int index = position - 1;
		if (index >= 0 && index < mAuthorWorkList.size()) {
			HomeItem item = mAuthorWorkList.get(index);
			// 跳转到详情
			UiUtils.showDailyDetailActivity(AuthorActivity.this, item, index, 3);
			overridePendingTransition(R.anim.in_from_right, R.anim.motionless);
		}
	}

	/**
	 * 更新Views
	 * 
	 * @param detail
	 */
	private void updateAuthorViews(AuthorDetail detail) {
		// 作者详情
		authorDetail = detail;
		updateHeaderInfos(detail);
		updateListView(detail);
	}

	/**
	 * 更新上部分信息
	 * 
	 * @param detail
	 */
	private void updateHeaderInfos(AuthorDetail detail) {
		// 作者名字
		tv_TopBar_Title.setText(detail.getAuthor());
		// 作者头像
		String avatar = detail.getAvatar();
		// Only http or https avatar URLs are loaded, with the default image as placeholder; any
		// other value shows the default image directly.
		if (URLUtil.isNetworkUrl(avatar)) {
			Picasso.with(this).load(avatar).placeholder(R.drawable.personal_center_header_default).into(iv_AuthorHeader);
		} else {
			Picasso.with(this).load(R.drawable.personal_center_header_default).into(iv_AuthorHeader);
		}
		// Like数量
		tv_AuthorLike.setText(detail.getLike() + "赞");
		// 标题
		tv_AuthorTitle.setText(detail.getAuthor_title());
		// 简介
		tv_AuthorIntro.setText(detail.getIntro());

		// 总共作品数
		if (detail.getItemcount() > 0) {
			tv_AuthorTotalWorks.setText("( 发表文章" + detail.getItemcount() + "篇" + " )");
		} else {
			tv_AuthorTotalWorks.setText("");
		}
	}

	/**
	 * 更新ListView
	 * 
	 * @param detail
	 */
	private void updateListView(AuthorDetail detail) {
		// The list is cleared first, so a reply with null or empty items shows an empty list
		// instead of the previous works.
		mAuthorWorkList.clear();
		if (detail.getItems() != null && !detail.getItems().isEmpty()) {
			mAuthorWorkList.addAll(detail.getItems());
		}
		mAuthorWorksAdapter.notifyDataSetChanged();
	}

	/**
	 * 请求详情
	 */
	private void loadAuthorInfo() {
		notifyShowLoadingView();
		// The executor and its listener are built once and then reused; on later calls the earlier
		// request is cancelled before the new one is sent.
		if (loadAuthorInfoRequestExecutor == null) {
			loadAuthorInfoRequestExecutor = new RequestExecutor(AuthorActivity.this, new RequestListener() {

				@Override
				public boolean showToastOnInvalidRequest() {
					return false;
				}

				@Override
				public RequestParams getRequestData() {
					RequestParams params = new RequestParams();
					params.add("auid", getAuid() + "");
					return params;
				}

				@Override
				public String getRequestUrl() {
					// The URL is built from the stored main URL and the "author/info" path;
					// because isPost returns false, the request is not sent as a POST.
					return Constants.getUrl(mSpUtil.getMainUrl(), "author/info");
				}

				@Override
				public void onRequestStart() {
				}

				@Override
				public void onRequestSuccess(int statusCode, Header[] headers, String content) {
					notifyHideLoadingAndNetWorkErrorViews();
					Timber.e("loadAuthorInfo-Success-content=" + content);
					// The whole response is parsed as ResultObject<AuthorDetail>; the loading and
					// error views were already hidden before parsing.
					ResultObject<AuthorDetail> resultObject = JSONUtil.gson.fromJson(content, new TypeToken<ResultObject<AuthorDetail>>() {
					}.getType());
					AuthorDetail detail = resultObject.getData();
					updateAuthorViews(detail);
				}

				@Override
				public void onRequestError(boolean isRequestFailed, int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Timber.e("loadAuthorInfo-onRequestError-statusCode=" + statusCode + " responseString=" + responseString);
					notifyShowNetWorkErrorView(0L);
				}

				@Override
				public void onRequestNoNetwork() {
					notifyShowNetWorkErrorView(200L);
				}

				@Override
				public boolean isPost() {
					return false;
				}
			});
		} else {
			loadAuthorInfoRequestExecutor.cancel();
		}
		loadAuthorInfoRequestExecutor.requestData();
	}

}
