/*
 * Application subclass that tracks open activities as weak references so they can all be finished
 * at once and the process ended. Activities join the shared list through addActivity and leave it
 * through removeActivity. A separate weak reference holds whichever activity was last passed to
 * setCurrentActivity. exit walks the list, finishes each live activity, clears the list and then
 * kills the process.
 */
package com.garrora.daily.main.app.crash;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {
	/**
	 * Weak references let an activity be garbage collected even if it never calls removeActivity;
	 * such cleared entries stay in the list and are skipped by the loops below.
	 */
	private List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();

	private WeakReference<Activity> currentActivity = null;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	
	/**
	 * 向集合中添加一个Activity
	 */
	public boolean addActivity(Activity activity) {

		if (activity != null) {
			String name = String.valueOf(activity.getClass());
			Log.i(BaseApplication.class.getSimpleName(), "addActivity：" + name);
			// ArrayList.add returns true, so a non-null activity always yields true; adding the
			// same activity twice creates two entries.
			return activityList.add(new WeakReference<Activity>(activity));
		}

		return false;
	}

	/**
	 * 从集合中删除当前的Activity
	 */
	public boolean removeActivity(Activity activity) {
		List<WeakReference<Activity>> list = activityList;
		if (activity != null && !list.isEmpty()) {
			// 从最近添加的开始查找
			for (int i = list.size() - 1; i >= 0; i--) {
				WeakReference<Activity> activityR = list.get(i);

				// Matching is by identity, and the scan runs from the end, so with duplicates only
				// the most recently added entry is removed.
				if (activityR != null && activityR.get() == activity) {
					String name = String.valueOf(activity.getClass());
					Log.i(BaseApplication.class.getSimpleName(), "removeActivity：" + name);
					// WeakReference keeps Object's identity equals, so this removes exactly the
					// matched entry.
					return list.remove(activityR);
				}
			}
		}

		return false;
	}
	
	public Activity getCurrentActivity() {
		return currentActivity != null ? currentActivity.get() : null;
	}

	public void setCurrentActivity(Activity activity) {
		if (activity != null) {
			String name = String.valueOf(activity.getClass());
			Log.i(BaseApplication.class.getSimpleName(), "currentActivity：" + name);
		}

		// Passing null still stores a wrapper around null, so getCurrentActivity then returns
		// null.
		currentActivity = new WeakReference<Activity>(activity);
	}

	/**
	 * 遍历所有Activity并finish
	 */
	public void exit() {

		try {

			List<WeakReference<Activity>> list = activityList;
			if (!list.isEmpty()) {
				// The newest entry's activity, if not yet collected, moves the whole task to the
				// background before anything is finished.
				Activity last = list.get(list.size() - 1).get();
				if (last != null) {
					last.moveTaskToBack(true);
				}
				for (WeakReference<Activity> activityR : list) {
					if (activityR != null) {
						Activity activity = activityR.get();

						if (activity != null && !activity.isFinishing()) {
							activity.finish();
							String name = String.valueOf(activity.getClass());
							Log.i(BaseApplication.class.getSimpleName(), "finishActivity：" + name);
						}
					}
				}
				
				list.clear();
			}
			// Runs even when the list is empty; if an exception is thrown earlier, the catch only
			// logs it and the process keeps running.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		catch (Exception ex) {
			Log.i(BaseApplication.class.getSimpleName(), ex.toString());
		}
	}
}
