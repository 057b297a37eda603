/*
 * Lets the user change their nickname. The field is filled from mSpUtil, and a delete button is
 * shown only while the field has text. Save checks the network first, then rejects an empty name
 * and closes without a request if the name is unchanged. Otherwise it POSTs the name to the "user"
 * endpoint through RequestExecutor. Only a response whose status is 1 stores the name locally and
 * closes the screen.
 */
package com.garrora.daily.main.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.garrora.daily.R;
import com.garrora.daily.common.Constants;
import com.garrora.daily.common.JSONUtil;
import com.garrora.daily.common.MobileUtils;
import com.garrora.daily.common.Utils;
import com.garrora.daily.http.RequestExecutor;
import com.garrora.daily.http.RequestListener;
import com.garrora.daily.main.activity.base.BaseActivity;
import com.garrora.daily.main.entry.ResultObject;

import org.apache.http.Header;

import timber.log.Timber;

public class NickNameActivity extends BaseActivity implements View.OnClickListener {
	private View v_Cancel = null;
	private View v_Save = null;
	private EditText et_NickName = null;
	private View v_Delete = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		setContentView(R.layout.activity_nick);
		v_Cancel = findViewById(R.id.ActivityNick_Cancel);
		v_Save = findViewById(R.id.ActivityNick_Save);
		et_NickName = (EditText) findViewById(R.id.ActivityNick_Input);
		v_Delete = findViewById(R.id.ActivityNick_Delete);
		v_Cancel.setOnClickListener(this);
		v_Save.setOnClickListener(this);
		v_Delete.setOnClickListener(this);
		addTextWatcher();
		// The text is set after the watcher is attached, so a saved name also makes the delete
		// button visible.
		if (!TextUtils.isEmpty(mSpUtil.getNickName())) {
			et_NickName.setText(mSpUtil.getNickName());
		}
	}

	private void addTextWatcher() {
		et_NickName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change, including setText calls, so the delete button follows
				// the field's content.
				if (TextUtils.isEmpty(et_NickName.getText().toString())) {
					setDeleteVisibility(View.GONE);
				} else {
					setDeleteVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ActivityNick_Cancel:
			onClickCancel();
			break;
		case R.id.ActivityNick_Save:
			onClickSave();
			break;
		case R.id.ActivityNick_Delete:
			onClickDelete();
			break;
		default:
			break;
		}
	}

	private void setDeleteVisibility(int visibility) {
		v_Delete.setVisibility(visibility);
	}

	private void onClickCancel() {
		finish();
	}

	private void onClickSave() {
		// The network is checked before the name, so an offline user sees the network message even
		// with an empty field.
		if (MobileUtils.isNetworkAvailable(this)) {
			String nickName = et_NickName.getText().toString();
			if (TextUtils.isEmpty(nickName)) {
				Utils.showShort(this, "昵称不能为空！");
			} else {
				// An unchanged name closes the screen without sending a request.
				if (TextUtils.equals(nickName, mSpUtil.getNickName())) {
					// 未改之前与改动之后一致
					finish();
				} else {
					postUserInfo(nickName);
				}
			}
		} else {
			Utils.showShort(this, "网络异常！");
		}
	}

	private void onClickDelete() {
		// Clearing the text also fires the watcher, which hides the button too.
		et_NickName.setText("");
		setDeleteVisibility(View.GONE);
	}

	/**
	 * 修改昵称成功
	 * 
	 * @param nickName
	 */
	private void onModifyNickNameSuccess(String nickName) {
		// The local nickname changes only after the server has confirmed the update.
		mSpUtil.setNickName(nickName);
		finish();
	}

	private void postUserInfo(final String nickName) {
		// Sends a POST whose parameters are rebuilt on each getRequestData call with the single
		// "nickname" field, to the "user" path under mSpUtil's main URL.
		RequestExecutor executor = new RequestExecutor(this, new RequestListener() {
			RequestParams params = null;

			@Override
			public boolean showToastOnInvalidRequest() {
				return false;
			}

			@Override
			public boolean isPost() {
				return true;
			}

			@Override
			public RequestParams getRequestData() {
				params = new RequestParams();
				params.put("nickname", nickName);
				return params;
			}

			@Override
			public String getRequestUrl() {
				return Constants.getUrl(mSpUtil.getMainUrl(), "user");
			}

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, String content) {
				Timber.e("postUserInfo-content=" + content);
				try {
					// A status other than 1, a parse exception, a request error or no network all
					// leave the screen open and show no message.
					ResultObject resObj = JSONUtil.gson.fromJson(content, new TypeToken<ResultObject>() {
					}.getType());
					if (resObj.getStatus() == 1) {
						Timber.e("修改昵称成功＝＝＝＝＝＝＝＝＝＝＝＝＝＝");
						onModifyNickNameSuccess(nickName);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onRequestError(boolean isRequestFailed, int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}

			@Override
			public void onRequestNoNetwork() {

			}
		});
		// Starts the request; every outcome is handled by the listener above.
		executor.requestData();
	}
}
