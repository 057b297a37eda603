/*
 * Shows an about screen with a top bar whose close button goes back, the app version read through
 * MobileUtils, and a group name, group number and footer line picked from the application's local
 * sid.
 */
package com.garrora.daily.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrora.daily.R;
import com.garrora.daily.common.MobileUtils;
import com.garrora.daily.main.activity.base.BaseActivity;

/**
 * 关于我们
 */

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	
	private View v_Back = null;
	private TextView tv_Title = null;
	private TextView tv_Group_Name = null;
	private TextView tv_Group_ID = null;
	private TextView tv_VersionName = null;
	private TextView tv_BottomInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init() has to run first because it calls setContentView and looks up the TextViews that
		// setVersionName and setInfos write into; before it runs those fields are still null.
		init();
		setVersionName();
		setInfos();
	}
	
	private void init() {
		initViews();
		// The body view is looked up only after setContentView, so findViewById can find it in the
		// inflated layout.
		setLeftRightView(findViewById(R.id.About_Body));
	}
	
	/**
	 * 初始化views
	 */
	private void initViews() {
		setContentView(R.layout.activity_about);
		v_Back = findViewById(R.id.SimpleTopBar_Close);
		tv_Title = (TextView) findViewById(R.id.SimpleTopBar_Title);
		tv_Title.setText("关于我们");
		//返回
		v_Back.setOnClickListener(this);
		// 版本名称
		tv_VersionName = (TextView) findViewById(R.id.About_VersionName);
		// 反馈群名称
		tv_Group_Name = (TextView) findViewById(R.id.About_Group_Name);
		// 反馈群ID
		tv_Group_ID = (TextView) findViewById(R.id.About_Group_ID);
		// 底部文字
		tv_BottomInfo = (TextView) findViewById(R.id.About_BottomInfo);
	}
	
	/**
	 * 设置版本名称
	 */
	private void setVersionName() {
		tv_VersionName.setText("版本号:"+MobileUtils.getAppVersion(this));
	}
	
	/**
	 * 根据本地学段显示对应的群信息
	 */
	private void setInfos() {
		// Only a sid of exactly 2 selects the first set of texts; every other value, including 0,
		// falls through to the else branch.
		if (mApplication.getLocalSid() == 2) {
			tv_Group_Name.setText("中考学生群:");
			tv_Group_ID.setText("100000001");
			tv_BottomInfo.setText("2016年中考，让我们携手同行！");
		} else {
			tv_Group_Name.setText("高考学生群:");
			tv_Group_ID.setText("100000002");
			tv_BottomInfo.setText("2016年高考，让我们携手同行！");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.SimpleTopBar_Close:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
}
