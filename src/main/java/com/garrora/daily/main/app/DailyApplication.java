/*
 * Process-wide application object. It keeps itself in a static singleton and owns the SPUtil, a
 * background handler for database tasks, the last base info, the unread-feedback count and the IM
 * flags. It also handles login and push-channel subscriptions. onCreate must finish before other
 * classes call getInstance. Database work reaches the background thread as Messages whose obj is a
 * DbExecutor, so those tasks run one at a time in posting order.
 */
package com.garrora.daily.main.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.loopj.android.http.RequestParams;
import com.garrora.daily.R;
import com.garrora.daily.cache.ImageCacheCenter;
import com.garrora.daily.common.Constants;
import com.garrora.daily.common.JSONUtil;
import com.garrora.daily.common.MobileUtils;
import com.garrora.daily.common.SPUtil;
import com.garrora.daily.data.kit.DbExecutor;
import com.garrora.daily.http.RequestExecutor;
import com.garrora.daily.http.RequestListener;
import com.garrora.daily.main.activity.LoginActivity;
import com.garrora.daily.main.activity.SplashActivity;
import com.garrora.daily.main.app.crash.BaseApplication;
import com.garrora.daily.main.entry.base.BaseInfo;
import com.garrora.daily.main.entry.base.BaseNumber;
import com.garrora.daily.main.entry.base.Category;
import com.garrora.daily.main.entry.base.Course;
import com.garrora.daily.main.entry.base.User;
import com.garrora.daily.main.receiver.LeanMessageHandler;
import com.garrora.daily.main.service.DataService;
import com.jalsaza.common.MainThreadBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 应用：全局状态、数据库任务线程、登录与推送频道
 */
public class DailyApplication extends BaseApplication {

	/** 全局事件总线（主线程派发） */
	public static final MainThreadBus EVENT_BUS = new MainThreadBus();

	/** 第三方登录平台 */
	public enum AuthSite {
		qq, wx, wb
	}

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static DailyApplication sInstance;

	private SPUtil mSpUtil;
	/**
	 * Handler on the daily-db thread, created in onCreate; that thread is not stopped anywhere in
	 * this class.
	 */
	private Handler mHandler;
	/**
	 * Loaded from the stored JSON at start-up and replaced by setBaseInfo; it stays null until one
	 * of these succeeds.
	 */
	private BaseInfo mBaseInfo;
	private int mUnReadFeedBackNum = 0;
	/**
	 * volatile, so a write on one thread is seen by reads on another.
	 */
	private volatile boolean mLeanCloudLogin = false;
	private volatile boolean mChatRunning = false;
	/**
	 * Every contains and add call locks the set, so callers on different threads see one
	 * consistent set; ids are only ever added, never removed.
	 */
	private final Set<String> mFids = Collections.synchronizedSet(new HashSet<String>());

	public static DailyApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so anything that calls getInstance during the rest of start-up gets this
		// object.
		sInstance = this;
		mSpUtil = new SPUtil(this);

		HandlerThread dbThread = new HandlerThread("daily-db");
		// The thread must be started before getLooper is called, because getLooper returns null
		// for a thread that is not running.
		dbThread.start();
		mHandler = new DbHandler(dbThread.getLooper());

		// 上次保存的基础信息
		String baseInfo = mSpUtil.getBaseInfo();
		if (!TextUtils.isEmpty(baseInfo)) {
			try {
				// Bad stored JSON makes Gson throw a RuntimeException; it is logged, mBaseInfo
				// stays null, and start-up continues.
				mBaseInfo = JSONUtil.gson.fromJson(baseInfo, BaseInfo.class);
			} catch (RuntimeException e) {
				Timber.e(e, "stored base info");
			}
		}

		AVOSCloud.initialize(this, getString(R.string.lean_cloud_app_id), getString(R.string.lean_cloud_app_key));
		// Typed IM messages are routed to LeanMessageHandler.
		AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, new LeanMessageHandler(this));
	}

	/**
	 * 数据库任务：msg.obj 为 DbExecutor，在后台线程执行
	 */
	private static class DbHandler extends Handler {

		DbHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only the listed task codes run; any other what value is dropped without notice.
			switch (msg.what) {
			case DbExecutor.UPSERT_BASE_INFO_TASK:
			case DbExecutor.UPSERT_HOME_ITEMS_TASK:
			case DbExecutor.QUERY_HOME_ITEMS_TASK:
			case DbExecutor.UPSERT_DETAIL_ITEMS_TASK:
			case DbExecutor.QUERY_DETAIL_ITEMS_TASK:
			case DbExecutor.QUERY_COLLECTION_ITEMS_TASK:
			case DbExecutor.QUERY_FAV_STATE_TASK:
			case DbExecutor.FAV_STATE_CHANGE_TASK:
				// Each task runs on the daily-db thread, one after another in posting order.
				try {
					((DbExecutor) msg.obj).execute();
				} catch (RuntimeException e) {
					// 一个任务失败不能结束数据库线程
					Timber.e(e, "db task " + msg.what);
				}
				break;
			default:
				break;
			}
		}
	}

	public SPUtil getSpUtil() {
		return mSpUtil;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public ImageCacheCenter getImageCache() {
		return ImageCacheCenter.getInstance(this, true);
	}

	/** 文字大小：0 标准 */
	public int getTextAppearance() {
		// Always 0 in this code.
		return 0;
	}

	/** 本地阶段：0 未选，1 高中，2 初中 */
	public int getLocalSid() {
		return mSpUtil.getLocalSid();
	}

	public void setLocalSid(int sid) {
		mSpUtil.setLocalSid(sid);
	}

	public void setBaseInfo(BaseInfo baseInfo) {
		mBaseInfo = baseInfo;
	}

	/** 当前用户，基础信息尚未获取时为空用户 */
	public User getBaseInfoUser() {
		// The fallback applies when either the base info or its user is missing.
		if (mBaseInfo != null && mBaseInfo.getUser() != null) {
			return mBaseInfo.getUser();
		}
		// A new empty User is made on each call, so changes made to it are not kept.
		return new User();
	}

	/** 侧边菜单：课程，其后为频道；尚无基础信息时为 null */
	public List<Course> getSideMenus() {
		if (mBaseInfo == null) {
			return null;
		}
		// A fresh list on each call, with courses first and then categories; categories fit into a
		// Course list because Category is a subtype of Course.
		List<Course> menus = new ArrayList<Course>();
		if (mBaseInfo.getCourses() != null) {
			menus.addAll(mBaseInfo.getCourses());
		}
		if (mBaseInfo.getCategories() != null) {
			menus.addAll(mBaseInfo.getCategories());
		}
		return menus;
	}

	public List<Category> getCategories() {
		// Returns the list held by BaseInfo itself, not a copy.
		return mBaseInfo != null ? mBaseInfo.getCategories() : null;
	}

	public int getUnReadFeedBackNum() {
		return mUnReadFeedBackNum;
	}

	public void setUnReadFeedBackNum(int num) {
		mUnReadFeedBackNum = num;
	}

	/** 保存未读数并在 EVENT_BUS 上发出（首页更新角标） */
	public void setUnReadFeedBackNum(BaseNumber baseNumber) {
		// The count is stored before the post, so subscribers that read getUnReadFeedBackNum get
		// the new value.
		mUnReadFeedBackNum = baseNumber.getUnread_feedback_num();
		EVENT_BUS.post(baseNumber);
	}

	public boolean isLeanCloudLogin() {
		return mLeanCloudLogin;
	}

	public void setLeanCloudLogin(boolean login) {
		mLeanCloudLogin = login;
	}

	public boolean isChatRunning() {
		return mChatRunning;
	}

	public void setChatRunning(boolean running) {
		mChatRunning = running;
	}

	/** 已收到的反馈消息 */
	public boolean isFidExist(String fid) {
		// Lets callers skip a feedback message already seen in this process; the ids are lost on
		// restart.
		return mFids.contains(fid);
	}

	public void putFid(String fid) {
		mFids.add(fid);
	}

	// ////////////////// 推送频道 ///////////////////////

	/**
	 * 用户频道：退订 prefix+oldVal，订阅 prefix+newVal，newVal 存入 spKey
	 */
	public void registerChannels(String oldVal, String newVal, String prefix, String spKey) {
		// Example with prefix "user_": old "12" and new "34" unsubscribe user_12 and subscribe
		// user_34; an old value that is "" or equal to the new one skips the unsubscribe.
		if (!TextUtils.isEmpty(oldVal) && !TextUtils.equals(oldVal, newVal)) {
			PushService.unsubscribe(this, prefix + oldVal);
		}
		// Subscribes on every call; tapping a notification from this channel opens SplashActivity.
		PushService.subscribe(this, prefix + newVal, SplashActivity.class);
		// The stored value becomes oldVal for the next call, for example under key_user_prop_uid.
		mSpUtil.putString(spKey, newVal);
	}

	/** 阶段频道：退订 stage_+oldSid（如有），订阅 stage_+sid */
	public void registerChannelSpecial(String sid, String oldSid) {
		if (!TextUtils.isEmpty(oldSid) && !TextUtils.equals(oldSid, sid)) {
			PushService.unsubscribe(this, "stage_" + oldSid);
		}
		PushService.subscribe(this, "stage_" + sid, SplashActivity.class);
	}

	/** 版本频道，如 version_1_0_1_dev */
	public void registerChannelVersion() {
		// Every character other than a letter, digit or underscore becomes an underscore:
		// "1.0.1-dev" gives version_1_0_1_dev, and an unknown version gives "version_".
		PushService.subscribe(this, "version_" + MobileUtils.getAppVersion(this).replaceAll("[^A-Za-z0-9_]", "_"), SplashActivity.class);
	}

	public void saveCurrentInstallationInBackground() {
		// Saves the push installation record in the background; the result is not checked.
		AVInstallation.getCurrentInstallation().saveInBackground();
	}

	// ////////////////// 登录 ///////////////////////

	/** 是否已用第三方账号登录 */
	public boolean isLoginThird() {
		return mSpUtil.isLoginThird();
	}

	public void setLoginThird(boolean loginThird) {
		mSpUtil.setLoginThird(loginThird);
	}

	public void showLoginThird(Activity activity) {
		// Starts LoginActivity without waiting for a result.
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	public void showLoginThird(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
	}

	/** 登录；site 为 null 时按设备登录 */
	public void login(AuthSite site, String authUid) {
		// A null listener means no callbacks reach the caller.
		login(site, authUid, null);
	}

	/**
	 * POST user/login（auth_site, auth_uid；设备登录不带参数），保存 ticket 与 uid，
	 * 成功后获取基础信息；各回调转给 listener（可为 null）
	 */
	public void login(final AuthSite site, final String authUid, final RequestListener listener) {
		// The anonymous listener wraps the caller's listener and forwards each callback after a
		// null check.
		RequestExecutor executor = new RequestExecutor(this, new RequestListener() {

			@Override
			public String getRequestUrl() {
				// Built from the stored main URL plus "user/login".
				return Constants.getUrl(mSpUtil.getMainUrl(), "user/login");
			}

			@Override
			public RequestParams getRequestData() {
				RequestParams params = new RequestParams();
				// A device login sends no parameters; a third-party login sends the site's enum
				// name, such as "qq", and the account id.
				if (site != null) {
					params.put("auth_site", site.name());
					params.put("auth_uid", authUid);
				}
				return params;
			}

			@Override
			public boolean isPost() {
				return true;
			}

			@Override
			public boolean showToastOnInvalidRequest() {
				return false;
			}

			@Override
			public void onRequestStart() {
				if (listener != null) {
					listener.onRequestStart();
				}
			}

			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, String response) {
				try {
					// The reply must hold a data object with ticket and uid; a missing field
					// throws JSONException, which goes to the caller's error callback with
					// fromFailure set to false.
					JSONObject data = new JSONObject(response).getJSONObject("data");
					mSpUtil.setTicket(data.getString("ticket"));
					mSpUtil.setUid(data.getString("uid"));
				} catch (Exception e) {
					Timber.e(e, "login reply");
					if (listener != null) {
						listener.onRequestError(false, statusCode, headers, response, e);
					}
					return;
				}
				// Only a third-party login sets this flag; a device login leaves it unchanged.
				if (site != null) {
					mSpUtil.setLoginThird(true);
				}
				if (listener != null) {
					// The caller learns of success before base info starts loading.
					listener.onRequestSuccess(statusCode, headers, response);
				}
				// Runs only after ticket and uid have been saved.
				DataService.loadBaseInfo(DailyApplication.this);
			}

			@Override
			public void onRequestError(boolean fromFailure, int statusCode, Header[] headers, String response, Throwable throwable) {
				if (listener != null) {
					// Errors and no-network cases are only forwarded, and nothing in SPUtil
					// changes.
					listener.onRequestError(fromFailure, statusCode, headers, response, throwable);
				}
			}

			@Override
			public void onRequestNoNetwork() {
				if (listener != null) {
					listener.onRequestNoNetwork();
				}
			}
		});
		executor.requestData();
	}

}
