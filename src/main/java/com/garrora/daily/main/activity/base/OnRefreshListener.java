/*
 * Callback run when a base activity's refresh view is clicked.
 */
package com.garrora.daily.main.activity.base;

/**
 * 
 * 刷新网络请求监听器
 *
 */
public interface OnRefreshListener {
	public void onRefresh();
}
