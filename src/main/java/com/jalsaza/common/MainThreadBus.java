/*
 * Lets events be posted from any thread by turning off otto's thread check, and moves posts made
 * off the main thread onto the main looper. Subscribers are therefore only ever called on the main
 * thread.
 */
package com.jalsaza.common;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * otto 事件总线：任何线程 post 的事件都在主线程派发
 */
public class MainThreadBus extends Bus {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public MainThreadBus() {
		super(ThreadEnforcer.ANY);
	}

	@Override
	public void post(final Object event) {
		// A post on the main thread is dispatched at once. Others are queued and dispatched later,
		// so they can arrive after a main-thread post made after them.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.post(event);
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// MainThreadBus.super is needed because a plain super inside the Runnable
					// would mean Runnable's superclass, and calling post again would only loop
					// back here.
					MainThreadBus.super.post(event);
				}
			});
		}
	}

}
