/*
 * Builds the settings screen: a stage row, an about row, an update check row, a feedback chat row
 * and a close button, all handled by one click listener. onCreate first inflates the layout and
 * looks up the views, then fills the stage label, starts a background update query and, in debug
 * builds, shows a build tag. The update listener stores its result in hasUpdate and
 * updateResponse, which the update row reads when it is tapped. The stage dialog is created once
 * and refreshes the stage label when it is dismissed. The unread feedback count is redrawn on
 * every resume.
 */
package com.garrora.daily.main.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrora.daily.BuildConfig;
import com.garrora.daily.R;
import com.garrora.daily.common.MobileUtils;
import com.garrora.daily.common.Utils;
import com.garrora.daily.main.Dialog.StageDialog;
import com.garrora.daily.main.activity.base.BaseActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SetupActivity extends BaseActivity implements View.OnClickListener 
{
	private View v_Back = null;

	private TextView tv_Title = null;

	private View v_Stage = null;
	private TextView tv_StageValue = null;

	private View v_About = null;
	private View v_CheckUpdate = null;
	private View v_Update_New = null;
	private View v_No_Update = null;

	private View v_TuCao = null;
	private TextView tv_TuCao_Num = null;

	private StageDialog stageDialog = null;

	/**
	 * Set only by the update listener and false until a response arrives, so tapping the update
	 * row before then shows the 'latest version' toast.
	 */
	private boolean hasUpdate = false;

	private UpdateResponse updateResponse = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		init();
		// Runs after init because the Setup_Body view can only be found once initViews has set the
		// layout.
		setLeftRightView(findViewById(R.id.Setup_Body));
	}

	private void init()
	{
		// Must run first, because setStage and the update listener write to views that initViews
		// looks up.
		initViews();
		setStage();

		setUMengUpdate();
		setDebugVersion();
	}

	private void initViews()
	{
		setContentView(R.layout.activity_setup);

		v_Back = findViewById(R.id.SimpleTopBar_Close);
		tv_Title = (TextView)findViewById(R.id.SimpleTopBar_Title);
		tv_Title.setText("设置");
		v_Back.setOnClickListener(this);

		v_Stage = findViewById(R.id.Setup_Stage);
		tv_StageValue = (TextView)findViewById(R.id.Setup_Stage_Value);

		v_About = findViewById(R.id.Setup_About);

		v_CheckUpdate = findViewById(R.id.Setup_CheckUpdate);
		v_Update_New = findViewById(R.id.Setup_CheckUpdate_New);
		v_No_Update = findViewById(R.id.Setup_CheckUpdate_Value);

		v_TuCao = findViewById(R.id.Setup_TuCao);
		tv_TuCao_Num = (TextView)findViewById(R.id.Setup_TuCao_Value);

		v_Stage.setOnClickListener(this);
		v_About.setOnClickListener(this);
		v_CheckUpdate.setOnClickListener(this);
		v_TuCao.setOnClickListener(this);
	}

	private void setDebugVersion()
	{
		if(BuildConfig.DEBUG)
		{
			TextView tv = (TextView)findViewById(R.id.Setup_DebugVersion);
			tv.setText("02-20 17:49#139#");
		}
	}

	private void setUMengUpdate()
	{
		// With auto popup off, the update dialog appears only when the user taps the update row
		// (onClickCheckUpdate).
		UmengUpdateAgent.setUpdateAutoPopup(false);

		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() 
		{		
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse response) 
			{
				// A null response counts as no update and also clears any earlier stored response.
				if(response != null)
				{
					updateResponse = response;
					hasUpdate = response.hasUpdate;
				}
				else
				{
					updateResponse = null;
					hasUpdate = false;
				}

				// The new-version badge is hidden with GONE and the 'no update' label with
				// INVISIBLE, so the label keeps its space in the row while it is hidden.
				if(hasUpdate)
				{
					v_Update_New.setVisibility(View.VISIBLE);
					v_No_Update.setVisibility(View.INVISIBLE);
				}
				else
				{
					v_Update_New.setVisibility(View.GONE);
					v_No_Update.setVisibility(View.VISIBLE);
				}
			}
		});

		// Starts the query, and the result arrives later through the listener set above.
		UmengUpdateAgent.update(this);
	}

	@Override
	public void onClick(View v) 
	{	
		switch (v.getId()) 
		{
		case R.id.Setup_Stage:
			onClickStage();
			break;
		case R.id.Setup_About:
			onClickAbout();
			break;
		case R.id.Setup_CheckUpdate:
			onClickCheckUpdate();
			break;
		case R.id.Setup_TuCao:
			onClickTuCao();
			break;
		case R.id.SimpleTopBar_Close:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private void onClickStage()
	{
		// The stage can only be changed while online; offline, a short toast asks the user to
		// connect first.
		if(!MobileUtils.isNetworkAvailable(mApplication))
		{
			Utils.showShort(mApplication, "请联网后尝试设置");
		}
		else
		{
			// The dialog is built on the first tap and reused afterwards. Its dismiss listener
			// rereads the local sid, so the label matches the stored value after the dialog
			// closes.
			if(null == stageDialog)
			{
				stageDialog = new StageDialog(this);

				stageDialog.setPostUserInfo(true);
				stageDialog.setTopVisibility(View.GONE);
				
				stageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
				{
					@Override
					public void onDismiss(DialogInterface dialog) 
					{
						setStage();
					}
				});
			}
			// Prevents a second show when the row is tapped while the dialog is already open.
			if(!stageDialog.isShowing())
			{
				stageDialog.show();
			}
		}
	}

	private void onClickAbout()
	{
		Intent intent = new Intent();
		intent.setClass(this, AboutActivity.class);
		startActivity(intent);

		overridePendingTransition(R.anim.in_from_right, R.anim.motionless);
	}

	private void onClickCheckUpdate()
	{
		// Both values come from the last update callback, which never leaves hasUpdate true with a
		// null response.
		if(null != updateResponse && hasUpdate)
		{
			UmengUpdateAgent.showUpdateDialog(this, updateResponse);
		}
		else
		{
			Utils.showShort(this, "已经是最新版本啦^^^");
		}
	}

	private void onClickTuCao()
	{
		Intent intent = new Intent();
		intent.setClass(this, ChatRoomActivity.class);
		startActivity(intent);

		overridePendingTransition(R.anim.in_from_right, R.anim.motionless);
	}

	private void setStage()
	{
		// A local sid of 2 shows the junior middle school label; every other value, including 0,
		// shows the senior high school label.
		if(mApplication.getLocalSid() == 2)
		{
			tv_StageValue.setText("初中");
		}
		else
		{
			tv_StageValue.setText("高中");
		}
	}

	private void setFeedBackNumber()
	{
		// For example, 3 unread items show a visible badge reading "3", while 0 or less hides the
		// badge and frees its space.
		if(mApplication.getUnReadFeedBackNum() > 0)
		{
			tv_TuCao_Num.setVisibility(View.VISIBLE);
			tv_TuCao_Num.setText("" + mApplication.getUnReadFeedBackNum());
		}
		else
		{
			tv_TuCao_Num.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Runs on every resume rather than only in onCreate, so the badge is refreshed whenever
		// this screen comes back to the front, such as after the chat room opened from here
		// closes.
		setFeedBackNumber();
	}
}
