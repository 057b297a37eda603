/*
 * Dialog for choosing a school stage: junior is sid 2 and senior is sid 1. A choice is always
 * saved as the application's local sid and closes the dialog. It is sent to the server under the
 * key sid only if setPostUserInfo(true) was called before the tap; that setting starts out false.
 * Button states follow the stored sid, and setTopVisibility shows or hides the top view.
 */
package com.garrora.daily.main.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrora.daily.R;
import com.garrora.daily.common.MobileUtils;
import com.garrora.daily.common.Utils;
import com.garrora.daily.main.app.DailyApplication;
import com.garrora.daily.main.entry.user.Property;
import com.garrora.daily.main.service.DataService;

/**
 * 选择学段对话框，可以不提交服务器
 *
 */
public class StageDialog extends Dialog implements View.OnClickListener{
	
	private View contentView = null;
	private View v_Top = null;
	private TextView tv_Junior = null;
	private TextView tv_Senior = null;
	
	// 标记是否提交出选择用户学段到服务器
	private boolean postUserInfo = false;
	
	public StageDialog(final Context context, final int theme) {
		super(context, theme);
		init(context);
	}
	
	protected StageDialog(final Context context, final boolean cancelable,
			final DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}
	
	public StageDialog(final Context context) {
		this(context, R.style.CustomDialog);
	}

	private void init(final Context context) {
		initViews(context);
	}

	private void initViews(final Context context) {
		contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_stage, null);
		// v_Top is looked up here so setTopVisibility can be called any time after construction.
		v_Top = contentView.findViewById(R.id.DialogStage_Top);
		tv_Junior = (TextView) contentView.findViewById(R.id.DialogStage_Junior);
		tv_Senior = (TextView) contentView.findViewById(R.id.DialogStage_Senior);
		
		final int w = MobileUtils.getScreenWidth(context) - Utils.dip2px(context, 40.0F);
		final ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(w,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addContentView(contentView, params);
		tv_Junior.setOnClickListener(this);
		tv_Senior.setOnClickListener(this);
		// Applies the stored sid at creation, so reopening the dialog shows the saved choice
		// disabled.
		changeButtonStatus();
	}
	
	public boolean isPostUserInfo() {
		return postUserInfo;
	}

	public void setPostUserInfo(boolean postUserInfo) {
		this.postUserInfo = postUserInfo;
	}
	
	public void setTopVisibility(final int visibility) {
		v_Top.setVisibility(visibility);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.DialogStage_Junior:
			// Junior maps to sid 2 and senior to sid 1, matching the checks in changeButtonStatus.
			selectStage(2);
			break;

		case R.id.DialogStage_Senior:
			selectStage(1);
			break;

		default:
			break;
		}
	}

	private void selectStage(int sid) {
		// 记录用户学段
		DailyApplication.getInstance().setLocalSid(sid);
		changeButtonStatus();
		dismiss();
		
		if (isPostUserInfo()) {
			// 提交学段
			DataService.setUserInfo(getContext(), new Property("sid", ""+sid));
		}
	}

	/**
	 * Disables the button for the stored sid: 1 disables senior and 2 disables junior. Any other
	 * sid leaves both buttons in their current enabled state.
	 */
	private void changeButtonStatus() {
		int sid = DailyApplication.getInstance().getLocalSid();
		if(sid == 1){
			tv_Junior.setEnabled(true);
			tv_Senior.setEnabled(false);
		}else if(sid == 2){
			tv_Junior.setEnabled(false);
			tv_Senior.setEnabled(true);
		}
	}

}
