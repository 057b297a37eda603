/*
 * Signs the user in through a ShareSDK account on QQ, WeChat or Weibo. A button click chooses the
 * site and asks that platform for the user's own profile, with this activity as the listener.
 * onComplete stores the avatar and nickname in mSpUtil, records the uid and site, drops the
 * platform authorization and posts AUTH_SUCCESS. The handler then calls mApplication.login with
 * requestListener. That listener posts LOGIN_START and LOGIN_END to show or hide the progress bar
 * and lock or unlock the buttons; on success it sets RESULT_OK and finishes.
 */
package com.garrora.daily.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.loopj.android.http.RequestParams;
import com.garrora.daily.R;
import com.garrora.daily.common.Utils;
import com.garrora.daily.http.RequestListener;
import com.garrora.daily.main.activity.base.NoThemeActivity;
import com.garrora.daily.main.app.DailyApplication;

import java.util.HashMap;

import org.apache.http.Header;

import timber.log.Timber;

public class LoginActivity extends NoThemeActivity implements View.OnClickListener, PlatformActionListener {
	private View v_Main = null;
	private View v_Close = null;
	private View v_QQ = null;
	private View v_WeiXin = null;
	private View v_WeiBo = null;
	private View v_ProgressBar = null;

	private String auth_uid = null;// 授权登陆第三方的uid;
	/**
	 * Set on click and set again in onComplete from the name of the platform that finished, so it
	 * always matches the account that supplied auth_uid.
	 */
	private DailyApplication.AuthSite authSite = null;

	/**
	 * Message codes for handler; LOGIN_START and LOGIN_END are also used as the states that
	 * setViewStatus accepts.
	 */
	private final int AUTH_SUCCESS = 1;
	private final int AUTH_ERROR = 2;
	private final int AUTH_ERROR_NO_WX_CLIENT = 3;
	private final int AUTH_ERROR_NO_QQ_CLIENT = 4;
	private final int LOGIN_START = 5;
	private final int LOGIN_END = 6;

	/**
	 * Created with the no-arg constructor while the activity is being built, so it runs on the
	 * main thread's looper. ShareSDK and request callbacks post here, and toasts and view changes
	 * happen there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTH_SUCCESS:
				// Uses the authSite and auth_uid stored by onComplete before it sent this message.
				mApplication.login(authSite, auth_uid, requestListener);
				break;
			case AUTH_ERROR:
				Utils.showShort(LoginActivity.this, "授权失败，请尝试其它登录方式");
				break;
			case AUTH_ERROR_NO_WX_CLIENT:
				Utils.showShort(LoginActivity.this, "尚未安装微信客户端，请尝试其它登录方式");
				break;
			case AUTH_ERROR_NO_QQ_CLIENT:
				Utils.showShort(LoginActivity.this, "尚未安装QQ客户端，请尝试其它登录方式");
				break;
			case LOGIN_START:
				setViewStatus(LOGIN_START);
				break;
			case LOGIN_END:
				setViewStatus(LOGIN_END);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		initViews();
		// Must run before any click handler calls ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		setContentView(R.layout.activity_login);
		v_Main = findViewById(R.id.LoginActivity);
		v_Close = findViewById(R.id.LoginActivity_Close);
		v_QQ = findViewById(R.id.LoginActivity_QQ);
		v_WeiXin = findViewById(R.id.LoginActivity_WeiXin);
		v_WeiBo = findViewById(R.id.LoginActivity_WeiBo);
		v_ProgressBar = findViewById(R.id.LoginActivity_ProgressBar);
		v_Close.setOnClickListener(this);
		v_QQ.setOnClickListener(this);
		v_WeiXin.setOnClickListener(this);
		v_WeiBo.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		// The background is cleared first, then the activity finishes, then the slide-down exit
		// transition is applied.
		v_Main.setBackgroundResource(R.color.transparent);
		super.finish();
		overridePendingTransition(R.anim.motionless, R.anim.out_to_down);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void onLoginSuccess() {
		// The launching activity sees RESULT_OK only if it started this one for a result.
		setResult(Activity.RESULT_OK);
		finish();
	}

	private void setViewStatus(int status) {
		switch (status) {
		// Every button, including close, is disabled while the request runs, so a second login
		// cannot start and the screen cannot be closed mid-request.
		case LOGIN_START:
			v_ProgressBar.setVisibility(View.VISIBLE);
			v_QQ.setEnabled(false);
			v_WeiXin.setEnabled(false);
			v_WeiBo.setEnabled(false);
			v_Close.setEnabled(false);
			break;
		case LOGIN_END:
			v_ProgressBar.setVisibility(View.GONE);
			v_QQ.setEnabled(true);
			v_WeiXin.setEnabled(true);
			v_WeiBo.setEnabled(true);
			v_Close.setEnabled(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Handed to mApplication.login, and only its lifecycle callbacks do any work here. Errors and
	 * no-network just unlock the buttons without a message.
	 */
	public RequestListener requestListener = new RequestListener() {

		@Override
		public boolean showToastOnInvalidRequest() {
			return false;
		}

		@Override
		public boolean isPost() {
			return false;
		}

		@Override
		public RequestParams getRequestData() {
			return null;
		}

		@Override
		public String getRequestUrl() {
			return null;
		}

		@Override
		public void onRequestStart() {
			handler.sendEmptyMessage(LOGIN_START);
		}

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, String content) {
			handler.sendEmptyMessage(LOGIN_END);
			onLoginSuccess();
		}

		@Override
		public void onRequestError(boolean isRequestFailed, int statusCode, Header[] headers, String responseString, Throwable throwable) {
			handler.sendEmptyMessage(LOGIN_END);
		}

		@Override
		public void onRequestNoNetwork() {
			handler.sendEmptyMessage(LOGIN_END);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LoginActivity_QQ:
			onClickQQ();
			break;
		case R.id.LoginActivity_WeiXin:
			onClickWeiXin();
			break;
		case R.id.LoginActivity_WeiBo:
			onClickWeiBo();
			break;
		case R.id.LoginActivity_Close:
			finish();
			break;
		default:
			break;
		}
	}

	private void setAuthSite(DailyApplication.AuthSite authSite) {
		this.authSite = authSite;
	}

	private void setAuth_uid(String uid) {
		this.auth_uid = uid;
	}

	private void onClickQQ() {
		setAuthSite(DailyApplication.AuthSite.qq);
		loginInShareSDK(ShareSDK.getPlatform(QQ.NAME));
	}

	private void onClickWeiXin() {
		setAuthSite(DailyApplication.AuthSite.wx);
		loginInShareSDK(ShareSDK.getPlatform(Wechat.NAME));
	}

	private void onClickWeiBo() {
		setAuthSite(DailyApplication.AuthSite.wb);
		loginInShareSDK(ShareSDK.getPlatform(SinaWeibo.NAME));
	}

	/**
	 * A null platform does nothing. showUser(null) asks for the signed-in account's own profile,
	 * and its outcome arrives in onComplete, onError or onCancel.
	 */
	private void loginInShareSDK(Platform platform) {
		if (null != platform) {
			platform.setPlatformActionListener(this);
			platform.SSOSetting(false);
			platform.showUser(null);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
		// All account values are read from platform.getDb() before removeAccount clears the stored
		// authorization further down.
		String mUserIcon = platform.getDb().getUserIcon();
		String nickName = platform.getDb().getUserName();
		Timber.e("nickName=" + nickName);
		Timber.e("mUserIcon=" + mUserIcon);
		if (!TextUtils.isEmpty(mUserIcon)) {
			mSpUtil.setAvatar(mUserIcon);
		}
		if (!TextUtils.isEmpty(nickName)) {
			mSpUtil.setNickName(nickName);
		}
		setAuth_uid(platform.getDb().getUserId());
		// 1.获取登陆的第三方
		if (SinaWeibo.NAME.equals(platform.getName())) {
			setAuthSite(DailyApplication.AuthSite.wb);
		} else if (Wechat.NAME.equals(platform.getName())) {
			setAuthSite(DailyApplication.AuthSite.wx);
		} else if (QQ.NAME.equals(platform.getName())) {
			setAuthSite(DailyApplication.AuthSite.qq);
		}
		// 2.清除授权
		platform.removeAccount(true);
		ShareSDK.removeCookieOnAuthorize(true);
		Timber.e("action=" + action);
		// Only the user-info action starts the server login; any other action only updates the
		// stored avatar and nickname.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(AUTH_SUCCESS);
		}
	}

	/**
	 * Nothing is locked before authorization finishes, so a cancel needs no reset.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// 如果真机没有安装微信，则会执行到这个方法
		Timber.e("onError-i=" + action + " Throwable-Name=" + throwable.getClass().getSimpleName());
		// A missing WeChat or QQ client is reported for any action; any other error is reported
		// only for the user-info action.
		if (throwable instanceof WechatClientNotExistException) {
			handler.sendEmptyMessage(AUTH_ERROR_NO_WX_CLIENT);
		} else if (throwable instanceof QQClientNotExistException) {
			handler.sendEmptyMessage(AUTH_ERROR_NO_QQ_CLIENT);
		} else if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(AUTH_ERROR);
		}
	}
}
