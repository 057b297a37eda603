/*
 * Dialog letting the user pick male or female, sized to the screen width minus 40dp. Tapping a
 * choice with network available stores 男 or 女 in SPUtil and updates the buttons. It then closes
 * the dialog and sends M or F to the server under the key sex. Without network it only shows a
 * toast and stays open. The button states always follow the stored value, so the current choice is
 * the disabled one.
 */
package com.garrora.daily.main.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrora.daily.R;
import com.garrora.daily.common.MobileUtils;
import com.garrora.daily.common.SPUtil;
import com.garrora.daily.common.Utils;
import com.garrora.daily.main.app.DailyApplication;
import com.garrora.daily.main.entry.user.Property;
import com.garrora.daily.main.service.DataService;

/**
 * 选择性别对话框，男、女
 *
 */
public class SexDialog extends Dialog implements View.OnClickListener{
	
	private View contentView = null;

	private TextView tv_Male = null;
	private TextView tv_Female = null;
	private SPUtil mSpUtil = null;
	
	public SexDialog(final Context context, final int theme) {
		super(context, theme);
		init(context);
	}
	
	protected SexDialog(final Context context, final boolean cancelable,
			final DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}
	
	public SexDialog(final Context context) {
		this(context, R.style.CustomDialog);
	}

	private void init(final Context context) {
		initViews(context);
	}

	private void initViews(final Context context) {
		contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_sex, null);
		tv_Male = (TextView) contentView.findViewById(R.id.DialogSex_Male);
		tv_Female = (TextView) contentView.findViewById(R.id.DialogSex_Female);
		
		// The dialog is as wide as the screen less 40dp, and its height wraps the content.
		final int w = MobileUtils.getScreenWidth(context) - Utils.dip2px(context, 40.0F);
		final ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(w,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addContentView(contentView, params);
		tv_Male.setOnClickListener(this);
		tv_Female.setOnClickListener(this);
		// mSpUtil must be set before changeButtonStatus, which reads the stored sex.
		mSpUtil = DailyApplication.getInstance().getSpUtil();
		changeButtonStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.DialogSex_Male:
			selectSex("M");
			break;

		case R.id.DialogSex_Female:
			selectSex("F");
			break;

		default:
			break;
		}
	}

	private void selectSex(String sex) {
		// 记录用户性别
		if (MobileUtils.isNetworkAvailable(getContext())) {
			// Any value other than M, in any letter case, is stored as 女.
			if(sex.equalsIgnoreCase("M")){
				mSpUtil.setSex("男");
			}else{
				mSpUtil.setSex("女");
			}
			
			// The local value is saved and the dialog closed before the server call is made, so
			// the choice is kept locally whatever that call does.
			changeButtonStatus();
			dismiss();
			// 提交性别
			DataService.setUserInfo(getContext(), new Property("sex", sex));	
		}else{
			// Nothing is stored and the dialog stays open, so the user can try again.
			Utils.showShort(getContext(), "网络异常！");
		}
		
	}

	private void changeButtonStatus() {
			// With no stored sex both buttons are enabled; a stored 男 disables male, and any other
			// non-empty value disables female.
			if(!TextUtils.isEmpty(mSpUtil.getSex())){
				if(mSpUtil.getSex().equalsIgnoreCase("男")){
					tv_Male.setEnabled(false);
					tv_Female.setEnabled(true);
				}else{
					tv_Male.setEnabled(true);
					tv_Female.setEnabled(false);
				}
			}else{
				tv_Male.setEnabled(true);
				tv_Female.setEnabled(true);
			}
	}

}
