/*
 * Fetches today's splash image URL from the server's dailyimage endpoint and either warms the
 * image cache with it or hands it to local listeners. Each start that carries an action takes the
 * base URL from the API_MAIN_URL extra, remembers the action, and starts a GET with the service
 * itself as the listener. The listener callbacks then read those fields. Success, error and
 * no-network all end in stopSelf, and onDestroy cancels the latest executor.
 */
package com.garrora.daily.main.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garrora.daily.cache.ImageCacheCenter;
import com.garrora.daily.common.Constants;
import com.garrora.daily.http.RequestExecutor;
import com.garrora.daily.http.RequestListener;
import com.garrora.daily.main.app.DailyApplication;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class UpdateSplashImageService extends Service implements RequestListener {

    private static final String JSON_KEY_DATA = "data";
    private static final String JSON_KEY_IMG_TODAY = "today_image";

    private RequestExecutor mExecutor;
    private String mAction;
    private String mMainUrl;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            // getRequestUrl reads mMainUrl and onRequestSuccess reads mAction, so both are set
            // before the request starts.
            mMainUrl = intent.getStringExtra("API_MAIN_URL");
            mAction = intent.getAction();
            // Each start replaces the executor and both fields, so a later start overwrites the
            // action seen by an earlier request still in flight.
            mExecutor = new RequestExecutor(this, this);
            mExecutor.requestData();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The service stops itself when its request ends; a request still pending is cancelled.
        if (mExecutor != null) {
            mExecutor.cancel();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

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
        return Constants.getUrl(mMainUrl, "dailyimage");
    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestSuccess(int statusCode, Header[] headers, String content) {
        Timber.e("onRequestSuccess-content=" + content);
        try {
            final JSONObject jsonObjectOuter = new JSONObject(content);
            // "data" holds a JSON string that is parsed a second time. If the key is missing,
            // optString yields "" and that parse throws JSONException, so nothing is cached or
            // broadcast.
            final String val = jsonObjectOuter.optString(JSON_KEY_DATA);
            final JSONObject jsonObjectInner = new JSONObject(val);
            String imgUrl = jsonObjectInner.optString(JSON_KEY_IMG_TODAY, "");
            // The init action only prefetches; any other action broadcasts the URL locally, even
            // when it is empty.
            if (TextUtils.equals(mAction, "update_image_service_init")) {
                initSplashImage(imgUrl);
            } else {
                Intent intent = new Intent("LOCAL_SPLASH_ACTION");
                intent.putExtra("EXTRA_SPLASH_IMAGE_URL", imgUrl);
                LocalBroadcastManager.getInstance(UpdateSplashImageService.this).sendBroadcast(intent);
            }
        } catch (JSONException e) {

        }
        // Also reached after a JSONException, so a malformed response still stops the service.
        stopSelf();
    }

    @Override
    public void onRequestError(boolean isRequestFailed, int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Timber.e("onRequestError-statusCode=" + statusCode + " responseString=" + responseString);
        stopSelf();
    }

    @Override
    public void onRequestNoNetwork() {
        stopSelf();
    }

    @Override
    public boolean isPost() {
        return false;
    }

    /**
     * Empty URLs are ignored; the image is downloaded only when the cache has no bitmap yet for
     * its generated key.
     */
    private void initSplashImage(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageCacheCenter imageCacheCenter = DailyApplication.getInstance().getImageCache();
            String key = ImageCacheCenter.keyGen(imageUrl);
            Bitmap bitmap = imageCacheCenter.fetch(key);
            if (bitmap == null) {
                imageCacheCenter.loadToCache(key, imageUrl);
            }
        }
    }

}
