/*
 * Runs background sync jobs for the app: static helpers on the class wrap each job as an explicit
 * Intent with an action and start the service, and onStartCommand sends each action to a private
 * handler. The base-info job fetches the user's context from the server. It either refreshes only
 * the unread count, or stores the whole result in the application object and shared preferences,
 * registers push channels, opens the AVIMClient messaging client and posts an upsert task to the
 * application handler. The user-info jobs read the profile from the server into preferences and
 * post changed properties back, and a further action closes the messaging client. Persistent state
 * lives in the application singleton and its preferences; the service itself only keeps the last
 * AVIMClient it used.
 */
package com.garrora.daily.main.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.garrora.daily.common.Constants;
import com.garrora.daily.common.JSONUtil;
import com.garrora.daily.common.SPUtil;
import com.garrora.daily.data.kit.DbExecutor;
import com.garrora.daily.data.parcel.BaseInfoStore;
import com.garrora.daily.http.RequestExecutor;
import com.garrora.daily.http.RequestListener;
import com.garrora.daily.main.app.DailyApplication;
import com.garrora.daily.main.entry.ResultObject;
import com.garrora.daily.main.entry.base.BaseInfo;
import com.garrora.daily.main.entry.base.User;
import com.garrora.daily.main.entry.user.Property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import timber.log.Timber;

public class DataService extends Service {
    public static final String BASE_INFO_ACTION = "BASE_INFO_ACTION";
    private static final String BASE_INFO_ACTION_TYPE = "BASE_INFO_ACTION_TYPE";//在BASE_INFO_ACTION基础上用type区分

    /*获取全量信息*/
    public static final int TYPE_BASE_INFO_ALL = 1;
    /*仅更新未读数*/
    public static final int TYPE_BASE_INFO_NUMBER = 2;

    /*发送用户信息给服务器*/
    public static final String POST_USER_INFO_ACTION = "POST_USER_INFO_ACTION";
    /*获取服务器中的用户信息*/
    public static final String GET_USER_INFO_ACTION = "GET_USER_INFO_ACTION";

    /**
     * Extra key under which setUserInfo puts the property list as a Serializable and postUserInfo
     * reads it back.
     */
    private static final String USER_PROPERTY_LIST = "USER_PROPERTY_LIST";


    /*关闭与leancloud连接*/
    public final static String CLOSE_LEAN_CLOUD = "CLOSE_LEAN_CLOUD";

    /**
     * Filled in by the constructor from the application singleton, so these are ready before
     * onCreate runs.
     */
    private DailyApplication mApp = null;
    private SPUtil mSPUtil = null;
    /**
     * Replaced on every open or close call; both ask AVIMClient for the same id, "read_" plus the
     * stored uid.
     */
    private AVIMClient mAvimClient;
    private Handler mHandler;

    public DataService() {
        mApp = DailyApplication.getInstance();
        mSPUtil = mApp.getSpUtil();
        mHandler = DailyApplication.getInstance().getHandler();
    }

    /**
     * Full load, the same as passing TYPE_BASE_INFO_ALL.
     */
    public static void loadBaseInfo(Context context) {
        loadBaseInfo(context, TYPE_BASE_INFO_ALL);
    }

    /**
     * The type travels as an int extra. When the response arrives, any value other than
     * TYPE_BASE_INFO_NUMBER falls to the default branch and gets the full update.
     */
    public static void loadBaseInfo(Context context, int type) {
        Intent intent = new Intent(context, DataService.class);
        intent.putExtra(BASE_INFO_ACTION_TYPE, type);
        intent.setAction(BASE_INFO_ACTION);
        context.startService(intent);
    }

    /**
     * 获取服务器的的用户信息
     */
    public static void loadUserInfo(Context context) {
        Intent intent = new Intent(context, DataService.class);
        intent.setAction(GET_USER_INFO_ACTION);
        context.startService(intent);
    }

    /**
     * Does nothing for a null or empty list, so no request with no fields is sent.
     */
    private static void setUserInfo(Context context, List<Property> propertyList) {
        if (propertyList == null || propertyList.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, DataService.class);
        intent.setAction(POST_USER_INFO_ACTION);
        intent.putExtra(USER_PROPERTY_LIST, (Serializable) propertyList);
        context.startService(intent);
    }

    /**
     * Wraps one property in a new ArrayList; a null property starts nothing.
     */
    public static void setUserInfo(Context context, Property property) {
        if (property != null) {
            List<Property> propertyList = new ArrayList<>();
            propertyList.add(property);
            setUserInfo(context, propertyList);
        }
    }

    public static void closeLeanCloud(Context context) {
        Intent intent = new Intent(context, DataService.class);
        intent.setAction(CLOSE_LEAN_CLOUD);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored. START_NOT_STICKY tells the system not to recreate the service
        // after killing it unless new start intents are pending.
        if (intent != null) {
            // Actions not listed here fall through the switch and do nothing.
            switch (intent.getAction()) {
                case BASE_INFO_ACTION:
                    loadBaseInfo(intent);
                    break;
                case GET_USER_INFO_ACTION:
                    getUserInfo();
                    break;
                case POST_USER_INFO_ACTION:
                    postUserInfo(intent);
                    break;
                case CLOSE_LEAN_CLOUD:
                    leanCloudClose();
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    private void loadBaseInfo(Intent intent) {
        // A missing type extra means a full load.
        final int type = intent.getIntExtra(BASE_INFO_ACTION_TYPE, TYPE_BASE_INFO_ALL);
        RequestExecutor executor = new RequestExecutor(this, new RequestListener() {

            RequestParams params;

            @Override
            public boolean showToastOnInvalidRequest() {
                return false;
            }

            @Override
            public RequestParams getRequestData() {
                params = new RequestParams();
                // The stage parameter is sent only when the local sid is positive; with sid 0 the
                // GET carries no parameters.
                if (mApp.getLocalSid() > 0) {
                    Timber.e("loadBaseInfo-stage=====" + mApp.getLocalSid());
                    params.put("stage", mApp.getLocalSid());
                }
                return params;
            }

            @Override
            public String getRequestUrl() {
                return Constants.getUrl(mSPUtil.getMainUrl(), "baseinfo/context");
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, String content) {
                Timber.e("onRequestSuccess-content=" + content);
                try {
                    // Parse errors and any exception thrown by the handlers below are caught and
                    // only logged. Anything a handler wrote before throwing stays written.
                    ResultObject<BaseInfo> result =
                            JSONUtil.gson.fromJson(content, new TypeToken<ResultObject<BaseInfo>>() {
                            }.getType());
                    BaseInfo baseInfo = result.getData();
                    // TYPE_BASE_INFO_NUMBER touches only the unread count; every other type,
                    // including unknown ones, runs the full update.
                    switch (type) {
                        case TYPE_BASE_INFO_NUMBER:
                            notifyBaseInfoNumber(baseInfo);
                            break;
                        case TYPE_BASE_INFO_ALL:
                        default:
                            onLoadBaseInfoSuccess(baseInfo);
                            break;
                    }
                } catch (Exception e) {
                    Timber.e(e, "loadBaseInfo-error");
                }
            }

            @Override
            public void onRequestError(boolean isRequestFailed, int statusCode, Header[] headers, String responseString, Throwable
                    throwable) {
                Timber.d("onRequestError-statusCode=" + statusCode + " responseString=" + responseString);
            }

            @Override
            public void onRequestNoNetwork() {

            }

            @Override
            public boolean isPost() {
                return false;
            }
        });
        executor.requestData();
    }

    /**
     * A null result, such as a response without data, changes nothing. The in-memory copy and
     * preference JSON are written before the channels, client and broadcast, so receivers of the
     * completion broadcast already find the new data. The upsert task is posted last and runs
     * later on the handler's thread.
     */
    private void onLoadBaseInfoSuccess(BaseInfo baseInfo) {
        if (baseInfo != null) {
            mApp.setBaseInfo(baseInfo);  //应用全局保存
            mSPUtil.setBaseInfo(JSONUtil.gson.toJson(baseInfo)); //本地化
            User user = baseInfo.getUser();
            // Avatar and nickname are copied only when non-empty, so blank server values keep the
            // cached ones.
            if (user != null) {
                if (!TextUtils.isEmpty(user.getAvatar())) { // 头像
                    mSPUtil.setAvatar(user.getAvatar());
                }
                if (!TextUtils.isEmpty(user.getNickname())) {
                    mSPUtil.setNickName(user.getNickname());
                }
            }
            registerLeanCloudChannels(baseInfo.getUser());
            // The login flag is set only in the open callback on success, so a failed open is
            // tried again on the next full load.
            if (!mApp.isLeanCloudLogin()) {
                leanCloudOpen();
            }
            mApp.setUnReadFeedBackNum(baseInfo.getBaseNumber());
            Intent intent = new Intent("BASE_INFO_COMPLETED_ACTION"); // 广播
            sendBroadcast(intent);
            BaseInfoStore baseInfoStore = new BaseInfoStore(baseInfo.getUser(), baseInfo.getCourses(), baseInfo.getCategories());
            // The handler gets UPSERT_BASE_INFO_TASK carrying the user, courses and categories.
            mHandler.sendMessage(mHandler.obtainMessage(DbExecutor.UPSERT_BASE_INFO_TASK, baseInfoStore));  // handler
        }
    }

    /**
     * Only the unread count changes: nothing is stored, broadcast or registered.
     */
    private void notifyBaseInfoNumber(BaseInfo baseInfo) {
        if (baseInfo != null) {
            mApp.setUnReadFeedBackNum(baseInfo.getBaseNumber());
        }
    }

    /**
     * Skipped unless the user has a non-empty uid. The installation is saved after the user, stage
     * and version registrations, so it is saved with all three.
     */
    private void registerLeanCloudChannels(User user) {
        if (user != null && !TextUtils.isEmpty(user.getUid())) {
            mApp.registerChannels(
                    mSPUtil.getUserPropUid(),
                    user.getUid(),
                    "read_",
                    "key_user_prop_uid"
            ); // 注册用户频道
            mApp.registerChannelSpecial(user.getSid() + "", null); // 注册阶段频道
            mApp.registerChannelVersion();  // 注册版本号频道
            mApp.saveCurrentInstallationInBackground(); // 保存频道信息
        }
    }

    /**
     * Only success is logged. A failed close is silent, and the application's login flag is not
     * reset here.
     */
    public void leanCloudClose() {
        mAvimClient = AVIMClient.getInstance("read_" + mSPUtil.getUid());
        mAvimClient.close(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e == null) {
                    Timber.e("login out success");
                }
            }
        });
    }

    /**
     * Uses the same client id as leanCloudClose. The application's login flag becomes true only
     * when the callback reports no exception.
     */
    public void leanCloudOpen() {
        mAvimClient = AVIMClient.getInstance("read_" + mSPUtil.getUid());
        mAvimClient.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e == null) {
                    mApp.setLeanCloudLogin(true);
                    Timber.e("open success");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.e("onDestroy");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.e("onCreate");
    }

    /**
     * POSTs to user/info with no parameters; errors and lack of network are ignored.
     */
    private void getUserInfo() {
        RequestExecutor executor = new RequestExecutor(this, new RequestListener() {
            @Override
            public boolean showToastOnInvalidRequest() {
                return false;
            }

            @Override
            public RequestParams getRequestData() {
                return null;
            }

            @Override
            public String getRequestUrl() {
                return Constants.getUrl(mSPUtil.getMainUrl(), "user/info");
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, String content) {
                Timber.e("getUserInfo-content=" + content);
                try {
                    JSONObject json = new JSONObject(content);
                    String msg = json.getString("msg");
                    // Only a msg of exactly "success" is processed. getString throws on a missing
                    // key, and the catch below leaves preferences unchanged.
                    if (msg.equals("success")) {
                        JSONObject obj = json.getJSONObject("data");
                        String sex = obj.getString("sex");
                        String nickname = obj.getString("nickname");
                        obj.getString("sid");
                        if (!TextUtils.isEmpty(sex)) {
                            // "M" stores 男 and any other non-empty value stores 女; an empty value
                            // leaves the stored sex as it was.
                            if ("M".equals(sex)) {
                                mSPUtil.setSex("男"); // 性别
                            } else {
                                mSPUtil.setSex("女");
                            }
                        }
                        if (!TextUtils.isEmpty(nickname)) {
                            mSPUtil.setNickName(nickname); // 修改本地昵称
                        } else {
                            // Pushes the local nickname back through setUserInfo, which starts
                            // this service again with POST_USER_INFO_ACTION.
                            if (!TextUtils.isEmpty(mSPUtil.getNickName())) {
                                //若发现服务器里nickname为空，则同步本地昵称
                                setUserInfo(getApplicationContext(),
                                        new Property("nickname", mSPUtil.getNickName()));
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onRequestError(boolean isRequestFailed, int statusCode, Header[] headers, String responseString, Throwable
                    throwable) {

            }

            @Override
            public void onRequestNoNetwork() {

            }

            @Override
            public boolean isPost() {
                return true;
            }
        });
        executor.requestData();
    }

    private void postUserInfo(Intent intent) {
        // Without the list extra nothing is sent.
        Serializable serializable = intent.getSerializableExtra(USER_PROPERTY_LIST);
        if (serializable != null) {
            final List<Property> list = (List<Property>) serializable;
            RequestExecutor executor = new RequestExecutor(this, new RequestListener() {
                RequestParams params = null;

                @Override
                public boolean showToastOnInvalidRequest() {
                    return false;
                }

                @Override
                public RequestParams getRequestData() {
                    params = new RequestParams();
                    // Each property becomes one form field; for example, Property("nickname", x)
                    // posts nickname=x.
                    for (Property p : list) {
                        params.put(p.getKey(), p.getValue());
                    }
                    return params;
                }

                @Override
                public String getRequestUrl() {
                    return Constants.getUrl(mSPUtil.getMainUrl(), "user");
                }

                @Override
                public void onRequestStart() {

                }

                @Override
                public void onRequestSuccess(int statusCode, Header[] headers, String content) {
                    Timber.e("postUserInfo-content=" + content);
                    try {
                        ResultObject<Object> resObj = JSONUtil.gson.fromJson(content, new TypeToken<ResultObject<Object>>() {
                        }.getType());
                        // Status 1 counts as success. Other statuses and unparsable responses are
                        // passed over silently.
                        if (resObj.getStatus() == 1) {
                            Timber.e("修改用户信息成功＝＝＝＝＝＝＝＝＝＝＝＝＝＝");
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onRequestError(boolean isRequestFailed, int statusCode, Header[] headers, String responseString, Throwable
                        throwable) {
                    Timber.e("修改用户信息失败－statusCode" + statusCode + " responseString=" + responseString);
                }

                @Override
                public void onRequestNoNetwork() {

                }

                @Override
                public boolean isPost() {
                    return true;
                }
            });
            executor.requestData();
        }
    }

}
