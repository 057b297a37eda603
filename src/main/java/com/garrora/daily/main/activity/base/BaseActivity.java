/*
 * Base screen that applies the saved theme, registers itself with the application while alive,
 * reports resume and pause to the Umeng analytics agent, and slides out on back. A subclass can
 * name a view whose area feeds touches to a swipe detector that ends in a back press. Loading and
 * network-error views change only through messages on a handler, so the notify methods may post
 * from any thread; each show hides the other view first, so at most one is visible.
 */
package com.garrora.daily.main.activity.base;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garrora.daily.R;
import com.garrora.daily.common.SPUtil;
import com.garrora.daily.common.ThemeHelper;
import com.garrora.daily.main.app.DailyApplication;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class BaseActivity extends Activity {
	public int mTheme = R.style.AppTheme_Default;

	protected DailyApplication mApplication;
	protected SPUtil mSpUtil;

	private View mLeftRightView = null;// 触摸左右滑动的区域控件
	private GestureDetector leftRightDetector = null;// 左右滑动监听

	private BaseHandler baseHandler = null;

	protected void onCreate(Bundle savedInstanceState) {
		mTheme = ThemeHelper.getTheme(this);
    	// Must run before super.onCreate so the theme is in place before the window and its views
    	// are built.
    	setTheme(mTheme);// 这句代码一定不能少
		super.onCreate(savedInstanceState);

		mApplication = DailyApplication.getInstance();
		mSpUtil = mApplication.getSpUtil();
		// Paired with removeActivity in onDestroy, so each live instance stays registered with the
		// application.
		mApplication.addActivity(this);

		leftRightDetector = new GestureDetector(getApplicationContext(),
				new MyLeftRightGestureListener(getApplicationContext(),
						new MyCallBack()));
		
		// Created on the thread running onCreate, normally the main thread, so its messages are
		// handled there; the notify methods use this field directly and need onCreate to have run.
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

	public void onBackPressed() {
		finish();
		// Zero means no animation for the screen coming back, while this one leaves with
		// out_to_right.
		overridePendingTransition(0, R.anim.out_to_right);
	}

	protected void onDestroy() {
		// Falls back to the application object so removal still happens when the field was never
		// set.
		if (mApplication == null) {
			mApplication = (DailyApplication) getApplication();
		}
		mApplication.removeActivity(this);

		super.onDestroy();
	}

	public void setLeftRightView(View view) {
		// 要触摸哪个区域的控件，left right 屏幕切换效果
		this.mLeftRightView = view;
	}

	public boolean dispatchTouchEvent(MotionEvent ev) { // 层次最高整个屏幕触控大小;
		// Swipes are checked only once a view has been set; otherwise every event goes the normal
		// way.
		if (this.mLeftRightView != null) {
			float x = ev.getX();
			float y = ev.getY();

			Rect mViewRect = new Rect();
			mLeftRightView.getGlobalVisibleRect(mViewRect);

			// Bounds are strict and a rect whose top is 0 is skipped; e.g. with rect
			// (0,200,1080,800) a touch at (540,500) reaches the detector, one at (540,150) does
			// not.
			if (mViewRect.left < x && x < mViewRect.right) {
				if (mViewRect.top < y && y < mViewRect.bottom
						&& mViewRect.top != 0) {
					// When the detector consumes the event it is not passed on to the views;
					// otherwise dispatch continues as usual.
					if (this.leftRightDetector.onTouchEvent(ev)) {
						return true;
					}
				}
			}

			return super.dispatchTouchEvent(ev);
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	private View mLoadingView = null;                          //正在加载中视图
	private View mNetWorkErrorView = null;                     //网络故障视图
	private View mRefreshView = null;                          //刷新按钮
	/**
	 * Rebuilds the handler if it is missing, unlike the notify methods.
	 */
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
		
		// With a null listener no click listener is set, so one set earlier on that view stays.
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
		// A delay of 0 or less posts at once; e.g. 3000 shows the error view about three seconds
		// later.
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
		 * Weak so pending messages do not keep a finished activity alive; messages arriving after
		 * it is collected are dropped.
		 */
		private WeakReference<BaseActivity> mActivity = null;
		
		public BaseHandler(BaseActivity mainActivity) {
			mActivity =  new WeakReference<BaseActivity>(mainActivity);
		}
		
		public void handleMessage(Message msg) {
			BaseActivity mMainActivity = mActivity.get();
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
	
	private class MyCallBack implements MyLeftRightGestureListener.LeftRightGestureListenerCallback {
		/**
		 * A left-to-right swipe acts like the back key and closes with the slide-out animation.
		 */
		public void onLeft() {
			onBackPressed();
		}

		public void onRight() {

		}
	}
}
