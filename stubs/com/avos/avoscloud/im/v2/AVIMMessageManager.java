/*
 * Stand-in for the LeanCloud IM and push service: the registry of IM message handlers.
 * Plain stand-in: no message arrives by itself. It keeps one handler per message class (a later
 * registration for the same class replaces the earlier one, so handlers of earlier application
 * instances in tests do not pile up).
 *
 * Static test hook: AVIMMessageManager.deliverMessage(clientId, content) hands a new
 * AVIMTypedMessage with that content to onMessage of every handler registered for its class,
 * with AVIMClient.getInstance(clientId) and a new AVIMConversation, on the calling thread. It
 * returns how many handlers it reached.
 */
package com.avos.avoscloud.im.v2;

import java.util.HashMap;
import java.util.Map;

public class AVIMMessageManager {
	private static final Map<Class<?>, AVIMTypedMessageHandler<?>> handlers = new HashMap<Class<?>, AVIMTypedMessageHandler<?>>();

	public static synchronized void registerMessageHandler(Class<? extends AVIMTypedMessage> clazz, AVIMTypedMessageHandler<?> handler) {
		handlers.put(clazz, handler);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static synchronized int deliverMessage(String clientId, String content) {
		AVIMTypedMessage message = new AVIMTypedMessage(content);
		int reached = 0;
		for (Map.Entry<Class<?>, AVIMTypedMessageHandler<?>> entry : handlers.entrySet()) {
			if (entry.getKey().isInstance(message)) {
				((AVIMTypedMessageHandler) entry.getValue()).onMessage(message, new AVIMConversation(), AVIMClient.getInstance(clientId));
				reached++;
			}
		}
		return reached;
	}
}
