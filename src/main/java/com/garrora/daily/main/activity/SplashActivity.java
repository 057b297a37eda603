/*
 * Shows the splash screen and decides when to leave it for the main screen or the stage dialog.
 * init starts a fallback timer, logs in when no ticket is stored and starts the service that
 * refreshes the splash image. A local broadcast carrying an image URL can replace the default
 * first page with a cached image that zooms and fades. The AtomicBoolean mFlag records that either
 * the timer or a shown image has claimed the end of the splash, so only one of them calls
 * onSplashEnd. onSplashEnd either opens the stage dialog, whose dismissal opens the main screen,
 * or opens the main screen directly, and the activity finishes one second later.
 */
package com.garrora.daily.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.garrora.daily.R;
import com.garrora.daily.cache.ImageCacheCenter;
import com.garrora.daily.main.Dialog.StageDialog;
import com.garrora.daily.main.activity.base.BaseActivity;
import com.garrora.daily.main.app.DailyApplication;
import com.garrora.daily.main.service.DataService;
import com.garrora.daily.main.service.UpdateSplashImageService;

import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends BaseActivity 
{
	/**
	 * Used as the fallback timer delay and as the total length of the image animation.
	 */
	private static final long DELAY_TIME = 3500L;

	private static final long DEFAULT_DELAY_TIME = 3500L;

	private Handler myHandler = null;

	private View mFirstPage = null;
	private View mFirstPage_FirstPublishLogo = null;
	private ImageView mSplashView = null;
	private View mSplashBottomLogo = null;

	private ImageCacheCenter mImgCache = null;

	private Context mContext = null;

	private StageDialog stageDialog = null;

	// use for netLoading&showLocalAnim
	private AtomicBoolean mFlag = null;

	private LocalBroadcastManager mLocalBroadcastManager = null;

	private AnimationSet mAnimSet = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		IntentFilter filter = new IntentFilter("LOCAL_SPLASH_ACTION");
		// The receiver is registered only while the activity is resumed and is removed in onPause,
		// so broadcasts sent while the splash is in the background are dropped. It relies on init
		// having created mLocalBroadcastManager in onCreate.
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
	}

	@Override
	public void finish()
	{
		super.finish();
		// Replaces the default exit animation on every finish, including the delayed
		// FinishRunnable and a back press.
		overridePendingTransition(0, R.anim.motionless);
	}

	@Override
	public void onBackPressed() 
	{
		// The fallback timer must not open the home screen after the splash is left.
		myHandler.removeCallbacksAndMessages(null);
		finish();
	}

	private void init()
	{
		setContentView(R.layout.activity_splash_layout);

		initView();

		myHandler = new Handler();
		mContext = this;

		mImgCache = DailyApplication.getInstance().getImageCache();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);

		// Starts false, because neither the timer nor a displayed image has claimed the end of the
		// splash yet.
		mFlag = new AtomicBoolean(false);

		// This is the fallback end. After DELAY_TIME it ends the splash unless a cached image has
		// already set mFlag, in which case the animation's end listener calls onSplashEnd instead.
		myHandler.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				if (!mFlag.get()) 
				{
					mFlag.set(true);
					onSplashEnd();
				}
			}
		}, DELAY_TIME);

		login();

		// A delay of 0 falls outside the 1 to 2999 ms window, so the service starts at once.
		startBackgroundService(0L);
	}

	private void initView()
	{
		mFirstPage = findViewById(R.id.Splash_FirstPage);
		mFirstPage_FirstPublishLogo = findViewById(R.id.Splash_FirstPage_FirstPublishLogo);

		mSplashView = (ImageView)findViewById(R.id.splash_image);
		mSplashBottomLogo = findViewById(R.id.Splash_Bottom_Logo);
	}

	private void login()
	{
		// Logs in only when no ticket is stored.
		if(TextUtils.isEmpty(mSpUtil.getTicket()))
		{
			DailyApplication.getInstance().login(null, null);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (intent != null 
					&& TextUtils.equals(intent.getAction(), "LOCAL_SPLASH_ACTION")) 
			{
				// Ignored once the end of the splash has been claimed, so a late URL cannot
				// restart the animation or swap the visible views.
				if (!mFlag.get()) 
				{
					String imgUrl = intent.getStringExtra("EXTRA_SPLASH_IMAGE_URL");
					updateView(imgUrl);
				}
			}
		}
	};

	private void updateView(String url)
	{
		if (!TextUtils.isEmpty(url)) 
		{
			String key = ImageCacheCenter.keyGen(url);
			Bitmap bitmap = mImgCache.fetch(key);

			// The image is not cached yet, so the default first page stays and loading into the
			// cache begins. The fallback timer still ends this splash, so the image is shown only
			// if a later broadcast finds it cached.
			if (null == bitmap) 
			{
				mSplashView.setVisibility(View.GONE);
				mSplashBottomLogo.setVisibility(View.GONE);
				mFirstPage.setVisibility(View.VISIBLE);

				mImgCache.loadToCache(key, url);

			} 
			else 
			{
				// Claiming the flag here stops the fallback timer from ending the splash while the
				// image animates.
				mFlag.set(true);

				mFirstPage.setVisibility(View.GONE);
				mSplashView.setVisibility(View.VISIBLE);
				mSplashBottomLogo.setVisibility(View.VISIBLE);

				mSplashView.setImageBitmap(bitmap);
				initAnim();
			}
		}
	}

	private void startBackgroundService() 
	{
		Intent intent = new Intent(this, UpdateSplashImageService.class);
		intent.putExtra("API_MAIN_URL", mSpUtil.getMainUrl());
		intent.setAction("update_image_service_normal");
		startService(intent);
	}

	private void startBackgroundService(long delay) 
	{
		// Only delays from 1 to 2999 ms are posted; zero, negative or longer values start the
		// service right away.
		if (delay > 0 && delay < 3000) 
		{
			myHandler.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					startBackgroundService();
				}
			}, delay);
		} 
		else 
		{
			startBackgroundService();
		}
	}

	private void initAnim() 
	{
		// setup FirstPage
		Animation mFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.splash_fade_out);
		mFirstPage.setAnimation(mFadeOut);
		mFadeOut.start();

		// setup Splash
		mAnimSet = new AnimationSet(true);
		// Zooms from 100% to 120% around the view centre, starting 500 ms in and running for 3000
		// ms, so it finishes at 3500 ms.
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setStartOffset(500);
		scaleAnim.setDuration(DELAY_TIME - 500);

		AlphaAnimation alphaAnim1 = new AlphaAnimation(0, 1.0f);
		alphaAnim1.setDuration(DELAY_TIME);

		// Fades out from 3000 ms to 3500 ms, finishing together with the zoom and the fade-in.
		AlphaAnimation alphaAnim2 = new AlphaAnimation(1.0f, 0);
		alphaAnim2.setStartOffset(DELAY_TIME - 500);
		alphaAnim2.setDuration(500);

		mAnimSet.addAnimation(scaleAnim);
		mAnimSet.addAnimation(alphaAnim1);
		mAnimSet.addAnimation(alphaAnim2);

		// Each part ends at DELAY_TIME: a duration set on the whole set would run every part for
		// DELAY_TIME after its own offset.
		mAnimSet.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) 
			{
				onSplashEnd();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});

		mSplashView.setVisibility(View.VISIBLE);
		mSplashView.startAnimation(mAnimSet);
	}

	private void onSplashEnd()
	{
		mSplashBottomLogo.setVisibility(View.GONE);

		// A local sid of 0 opens the stage dialog first and keeps the splash image visible behind
		// it; any other value goes straight to the main screen.
		if(mApplication.getLocalSid() == 0)
		{
			mSplashView.setVisibility(View.VISIBLE);
			showStageDialog();
		}
		else
		{
			mSplashView.setVisibility(View.GONE);
			showMainActivity();
		}
	}

	private void showStageDialog()
	{
		if(null == stageDialog)
		{
			stageDialog = new StageDialog(this);
			stageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
			{	
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					showMainActivity();
				}
			});
		}
		if(!stageDialog.isShowing())
		{
			stageDialog.show();
		}
	}

	private void showMainActivity()
	{
		Intent intent = new Intent(this, MainActivity.class);

		// Base info is requested only when no ticket is stored at this point.
		if(TextUtils.isEmpty(mSpUtil.getTicket()))
		{
			DataService.loadBaseInfo(this);
		}

		startActivity(intent);
		overridePendingTransition(R.anim.alpha_splash_show, R.anim.alpha_splash_hide);
		finishSelf();
	}

	private void finishSelf()
	{
		// Closes the splash 1000 ms after the main screen has been started, rather than at once,
		// by posting to myHandler.
		myHandler.postDelayed(new FinishRunnable(), 1000);
	}

	private class FinishRunnable implements Runnable
	{
		@Override
		public void run() 
		{
			finish();
		}
	}
}
