/*
 * Base activity that leaves the manifest theme in place. On create it looks up the app and its
 * SPUtil and adds itself to the app's activity list, and it removes itself again in onDestroy. It
 * also reports resume and pause to Umeng analytics.
 */
package com.garrora.daily.main.activity.base;

import android.app.Activity;
import android.os.Bundle;

import com.garrora.daily.common.SPUtil;
import com.garrora.daily.main.app.DailyApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 不切换主题的基类（保留清单中的主题），其余同 BaseActivity 的注册
 */
public class NoThemeActivity extends Activity {

	protected DailyApplication mApplication;
	protected SPUtil mSpUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApplication = DailyApplication.getInstance();
		mSpUtil = mApplication.getSpUtil();
		// Paired with removeActivity in onDestroy.
		mApplication.addActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Falls back to getApplication when onCreate did not set the field, so removeActivity
		// still runs.
		if (mApplication == null) {
			mApplication = (DailyApplication) getApplication();
		}
		mApplication.removeActivity(this);

		super.onDestroy();
	}

}
