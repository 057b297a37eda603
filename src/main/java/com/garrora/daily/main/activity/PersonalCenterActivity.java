/*
 * Profile screen that shows the stored avatar, nickname and sex, and offers entries to edit the
 * nickname and sex and to log out of the third-party account. Every value shown comes from SPUtil,
 * and the screen listens to that preferences file, so writes from the server load, the nickname
 * screen or the sex dialog redraw it. onCreate draws once, registers the listener and then asks
 * the server for fresh data; onDestroy unregisters the listener.
 */
package com.garrora.daily.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrora.daily.R;
import com.garrora.daily.common.SPUtil;
import com.garrora.daily.main.Dialog.SexDialog;
import com.garrora.daily.main.activity.base.BaseActivity;
import com.garrora.daily.main.service.DataService;
import com.squareup.picasso.Picasso;

/**
 * 个人中心: avatar, nickname and sex of the third-party account, and logout.
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * View references set in onCreate; updateViews depends on them, so it must not run before they
	 * are found.
	 */
	private ImageView iv_Header = null;
	private TextView tv_NickName = null;
	private TextView tv_Sex = null;
	/**
	 * Created on the first tap and reused on later taps.
	 */
	private SexDialog sexDialog = null;

	/**
	 * DataService (user/info), NickNameActivity and SexDialog all write to SPUtil's file, so the
	 * values are shown again whenever it changes. Held in a field: preferences keep listeners weakly.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener spListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
			// A change to any key redraws everything, including keys this screen does not show.
			updateViews();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		((TextView) findViewById(R.id.SimpleTopBar_Title)).setText("个人中心");
		iv_Header = (ImageView) findViewById(R.id.PersonalCenter_Header);
		tv_NickName = (TextView) findViewById(R.id.PersonalCenter_NickName_Value);
		tv_Sex = (TextView) findViewById(R.id.PersonalCenter_Sex_Value);
		findViewById(R.id.SimpleTopBar_Close).setOnClickListener(this);
		findViewById(R.id.PersonalCenter_NickName).setOnClickListener(this);
		findViewById(R.id.PersonalCenter_Sex).setOnClickListener(this);
		findViewById(R.id.PersonalCenter_LogOut).setOnClickListener(this);
		setLeftRightView(findViewById(R.id.PersonalCenter_Body));
		// Draws the stored values at once, before any server reply arrives.
		updateViews();
		// Registered on the same file name that SPUtil uses; getSharedPreferences returns one
		// shared instance per name, so commits made through SPUtil reach this listener.
		getSharedPreferences(SPUtil.SP_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(spListener);
		// 读取服务器中的昵称、性别
		DataService.loadUserInfo(this);
	}

	private void updateViews() {
		// isNetworkUrl accepts only http or https addresses, so the empty avatar left after logout
		// shows the default image.
		if (URLUtil.isNetworkUrl(mSpUtil.getAvatar())) {
			// The placeholder stays visible while the avatar downloads.
			Picasso.with(this).load(mSpUtil.getAvatar()).placeholder(R.drawable.personal_center_header_default).into(iv_Header);
		} else {
			Picasso.with(this).load(R.drawable.personal_center_header_default).into(iv_Header);
		}
		tv_NickName.setText(mSpUtil.getNickName());
		tv_Sex.setText(mSpUtil.getSex());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.SimpleTopBar_Close:
			onBackPressed();
			break;
		case R.id.PersonalCenter_NickName:
			startActivity(new Intent(this, NickNameActivity.class));
			// Slides the new screen in from the right while this one stays in place.
			overridePendingTransition(R.anim.in_from_right, R.anim.motionless);
			break;
		case R.id.PersonalCenter_Sex:
			if (null == sexDialog) {
				sexDialog = new SexDialog(this);
			}
			sexDialog.show();
			break;
		case R.id.PersonalCenter_LogOut:
			onClickLogOut();
			break;
		default:
			break;
		}
	}

	/**
	 * 退出第三方登录: the app keeps its ticket; the account's avatar and nickname go, the IM client is
	 * closed and the side header goes back to the default avatar.
	 */
	private void onClickLogOut() {
		mApplication.setLoginThird(false);
		// Each of these setters commits and fires the preference listener, so the views reset to
		// the default avatar and an empty nickname before the screen closes.
		mSpUtil.setAvatar("");
		mSpUtil.setNickName("");
		mApplication.setLeanCloudLogin(false);
		DataService.closeLeanCloud(this);
		// This action name must match the one used by the receiver that refreshes the side header.
		sendBroadcast(new Intent("HEADER_IMAGE_CHANGED_ACTION"));
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The listener is unregistered before super, so it cannot call updateViews once the views
		// are gone.
		getSharedPreferences(SPUtil.SP_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(spListener);
		super.onDestroy();
	}
}
