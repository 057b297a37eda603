/*
 * Broadcast receiver that turns a push intent into an in-app update or a notification. For the
 * expected action it parses the JSON extra into a NewMsg and drops it if its feedback fid was
 * already recorded. Otherwise it records the fid and picks one route: post to the event bus when
 * the chat screen is running, reload base info counts when the app is in the foreground, or show a
 * notification. Any exception from parsing or dispatch is caught and only logged.
 */
package com.garrora.daily.main.receiver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.garrora.daily.R;
import com.garrora.daily.common.JSONUtil;
import com.garrora.daily.main.activity.ChatRoomActivity;
import com.garrora.daily.main.app.DailyApplication;
import com.garrora.daily.main.entry.push.NewMsg;
import com.garrora.daily.main.service.DataService;

import java.util.List;

import timber.log.Timber;

public class LeanCloudReceiver extends BroadcastReceiver {

    /**
     * Only intents with exactly this action are handled; others are logged and ignored.
     */
    private final String LeanCloudAction = "com.garrora.daily.push";
    /**
     * Extra key under which the payload arrives as a JSON object string.
     */
    private final String LeanCloudData = "com.avos.avoscloud.Data";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        try {
            // action就是推送消息的频道
            Timber.e("LeanCloud-Action=" + action);

            if (intent.getExtras() != null) {
                // data的键是com.avos.avoscloud.Data的值是JSONObject的string
                Timber.e("LeanCloud-data=" + intent.getExtras().getString(LeanCloudData));
            }

            if (TextUtils.equals(action, LeanCloudAction)) { // 监听正确的频道
                // If the action matches but the extras or the feedback entry are missing, the
                // resulting exception is caught below and nothing is dispatched.
                String json = intent.getExtras().getString(LeanCloudData);
                NewMsg newMsg = JSONUtil.gson.fromJson(json, new TypeToken<NewMsg>() {
                }.getType());
                //对同一个Fid只取一次,防止重复
                if (!DailyApplication.getInstance().isFidExist(newMsg.getChatMsg().getFid())) {
                    // The fid is stored before dispatch, so a repeat of the same fid counts as
                    // already read even if the dispatch below fails.
                    DailyApplication.getInstance().putFid(newMsg.getChatMsg().getFid());
                    Timber.e("LeanCloudReceiver-未读消息来了");
                    // Order matters: an open chat screen takes the message directly, so the count
                    // reload and the notification only happen when it is not running.
                    if(DailyApplication.getInstance().isChatRunning()) {
                        // Marks the message as not received before subscribers see it.
                        newMsg.setIsReceiver(false);
                        DailyApplication.getInstance().EVENT_BUS.post(newMsg);
                        Timber.e("LeanCloudReceiver-反馈页面运行中");
                    }else if(isAppRunningInForeground(context)) {
                        Timber.e("LeanCloudReceiver-程序在前台运行中");
                        DataService.loadBaseInfo(context, DataService.TYPE_BASE_INFO_NUMBER);
                    }else{
                        Timber.e("LeanCloudReceiver-程序运行没有运行");
                        sendNotification(context, newMsg.getTitle(), newMsg.getAlert());
                    }
                } else {
                    Timber.e("LeanCloudReceiver-已读消息来了");
                }
            }
        } catch (Exception e) {
            Timber.e("LeanCloudReceiver-error" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void sendNotification(Context context, String title, String message) {
        // A fixed id means each new notification replaces the previous one instead of stacking.
        final int mNotificationId = 10086;
        Intent resultIntent = new Intent(context, ChatRoomActivity.class);
        resultIntent.putExtra("msgReturnFlag", true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
        // extras each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(message);
        mBuilder.setContentIntent(pendingIntent);
        // Auto-cancel removes the notification once the user taps it.
        mBuilder.setAutoCancel(true);
        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(mNotificationId, mBuilder.getNotification()); // support-v4 r7 has no build()
    }

    /**
     * Returns true only if a process named after the package has foreground importance; a null
     * process list yields false.
     */
    public boolean isAppRunning(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as isAppRunning, but it scans the whole list instead of returning at the first
     * match; the result is the same.
     */
    public boolean isAppRunningInForeground(Context context) {
        boolean isAppRunning = false;
        ActivityManager mActivityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isAppRunning = true;
                }
            }
        }
        return isAppRunning;
    }
}
