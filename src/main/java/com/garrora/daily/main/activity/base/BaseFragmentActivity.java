/*
 * Fragment-based base screen that applies the saved theme, registers with the application while
 * alive, reports resume and pause to the Umeng analytics agent, and drives optional loading and
 * network-error views. The notify methods only post messages to a handler bound to the thread that
 * ran onCreate; the handler then hides one view before showing the other, and null views are
 * skipped.
 */
package com.garrora.daily.main.activity.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garrora.daily.R;
import com.garrora.daily.common.SPUtil;
import com.garrora.daily.common.ThemeHelper;
import com.garrora.daily.main.app.DailyApplication;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class BaseFragmentActivity extends FragmentActivity {
	public int mTheme = R.style.AppTheme_Default;

	protected DailyApplication mApplication;
	protected SPUtil mSpUtil;

	private BaseHandler baseHandler = null;

	protected void onCreate(Bundle savedInstanceState) {
		mTheme = ThemeHelper.getTheme(this);
    	// The theme must be set before super.onCreate builds the window and views.
    	setTheme(mTheme);// 这句代码一定不能少
		super.onCreate(savedInstanceState);

		mApplication = DailyApplication.getInstance();
		mSpUtil = mApplication.getSpUtil();
		// Undone in onDestroy, which first falls back to getApplication if the field is unset.
		mApplication.addActivity(this);

		// The notify methods use this field directly, so they need onCreate to have run first.
		baseHandler = new BaseHandler(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		if (mApplication == null) {
			mApplication = (DailyApplication) getApplication();
		}
		mApplication.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private View mLoadingView = null;                          //正在加载中视图
	private View mNetWorkErrorView = null;                     //网络故障视图
	private View mRefreshView = null;                          //刷新按钮
	public Handler getBaseHandler() {
		if (baseHandler == null) {
			baseHandler = new BaseHandler(this);
		}
		return baseHandler;
	}
	
	public void setLoadingView(View loadingView) {
		mLoadingView = loadingView;
	}
	
	public void setNetWorkErrorView(View netWorkErrorView) {
		mNetWorkErrorView = netWorkErrorView;
	}
	
	public void setRefreshView(View refreshView, final OnRefreshListener refreshListener) {
		mRefreshView = refreshView;
		
		// A null view or listener leaves click handling unchanged, so an earlier listener on the
		// view survives.
		if (mRefreshView != null && refreshListener != null) {
			mRefreshView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshListener.onRefresh();
				}
			});
		}
	}

	private void setLoadingViewVisibility(int v) {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(v);
		}
	}

	private void setNetWorkErrorViewVisibility(int v) {
		if (mNetWorkErrorView != null) {
			mNetWorkErrorView.setVisibility(v);
		}
	}

	private void showNetWorkErrorView() {
		setLoadingViewVisibility(View.GONE);
		setNetWorkErrorViewVisibility(View.VISIBLE);
	}
	
	private void showLoadingView() {
		setNetWorkErrorViewVisibility(View.GONE);
		setLoadingViewVisibility(View.VISIBLE);
	}
	
	private void hideLoadingAndNetWorkErrorViews() {
		setLoadingViewVisibility(View.GONE);
		setNetWorkErrorViewVisibility(View.GONE);
	}
	
	public void notifyShowLoadingView() {
		baseHandler.sendEmptyMessage(BaseHandler.MSG_SHOW_LOADING_VIEW);
	}
	
	public void notifyShowNetWorkErrorView(long timeDelay) {
		// Zero or negative delays post at once; a positive value such as 2000 defers the error
		// view by about two seconds.
		if (timeDelay > 0L) {
			baseHandler.sendEmptyMessageDelayed(BaseHandler.MSG_SHOW_NET_WORK_ERROR_VIEW, timeDelay);
		} else {
			baseHandler.sendEmptyMessage(BaseHandler.MSG_SHOW_NET_WORK_ERROR_VIEW);
		}
	}
	
	public void notifyHideLoadingAndNetWorkErrorViews() {
		baseHandler.sendEmptyMessage(BaseHandler.MSG_HIDE_LOADING_AND_NET_WORK_ERROR_VIEWS);
	}
	
	private static class BaseHandler extends Handler {
		public static final int MSG_SHOW_NET_WORK_ERROR_VIEW = 0x001;             //显示网络故障视图
		public static final int MSG_SHOW_LOADING_VIEW = 0x002;                    //显示加载中视图
		public static final int MSG_HIDE_LOADING_AND_NET_WORK_ERROR_VIEWS = 0x003;//隐藏加载中视图和网络故障视图
		
		/**
		 * Held weakly so queued messages cannot keep a destroyed activity alive; once collected,
		 * handleMessage returns without work.
		 */
		private WeakReference<BaseFragmentActivity> mActivity = null;
		
		public BaseHandler(BaseFragmentActivity mainActivity) {
			mActivity =  new WeakReference<BaseFragmentActivity>(mainActivity);
		}
		
		public void handleMessage(Message msg) {
			BaseFragmentActivity mMainActivity = mActivity.get();
			if (mMainActivity == null) {
				return;
			}
			
			switch (msg.what) {
			case MSG_SHOW_NET_WORK_ERROR_VIEW:
				//1.显示网络故障视图,隐藏正在加载中视图
				mMainActivity.showNetWorkErrorView();
				break;
			case MSG_SHOW_LOADING_VIEW:
				//1.显示加载中视图,隐藏网络故障视图
				mMainActivity.showLoadingView();
				break;
			case MSG_HIDE_LOADING_AND_NET_WORK_ERROR_VIEWS:
				//1.隐藏加载中视图
				//2.隐藏网络故障视图
				mMainActivity.hideLoadingAndNetWorkErrorViews();
				break;
			}
		}
	}
}
