/*
 * Stand-in for the LeanCloud IM and push service: the registry of IM message handlers.
 * Plain stand-in: no message arrives by itself. It keeps one handler per message class (a later
 * registration for the same class replaces the earlier one, so handlers of earlier application
 * instances in tests do not pile up).
 *
 * Static test hook: AVIMMessageManager.deliverMessage(clientId, content) hands a new
 * AVIMTypedMessage with that content to onMessage of every handler registered for its class
 * (AVIMTypedMessage or a supertype), with AVIMClient.getInstance(clientId) and a new
 * AVIMConversation, on the main thread (at once when called there, else posted). It returns
 * how many handlers it reached.
 */
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AVIMMessageManager {
	private static final Map<Class<?>, MessageHandler<?>> handlers = new LinkedHashMap<Class<?>, MessageHandler<?>>();

	public static synchronized void registerMessageHandler(Class<? extends AVIMMessage> clazz, MessageHandler<?> handler) {
		handlers.put(clazz, handler);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static int deliverMessage(String clientId, String content) {
		final AVIMTypedMessage message = new AVIMTypedMessage(content);
		final AVIMClient client = AVIMClient.getInstance(clientId);
		final List<MessageHandler> targets = new ArrayList<MessageHandler>();
		synchronized (AVIMMessageManager.class) {
			for (Map.Entry<Class<?>, MessageHandler<?>> entry : handlers.entrySet()) {
				if (entry.getKey().isInstance(message)) {
					targets.add(entry.getValue());
				}
			}
		}
		Runnable deliver = new Runnable() {
			@Override
			public void run() {
				for (MessageHandler handler : targets) {
					handler.onMessage(message, new AVIMConversation(), client);
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver.run();
		} else {
			new Handler(Looper.getMainLooper()).post(deliver);
		}
		return targets.size();
	}
}
