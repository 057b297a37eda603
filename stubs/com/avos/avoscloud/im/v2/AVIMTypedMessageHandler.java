/*
 * Stand-in for the LeanCloud IM and push service: a receiver of typed IM messages.
 */
package com.avos.avoscloud.im.v2;

public class AVIMTypedMessageHandler<T extends AVIMTypedMessage> {
	public void onMessage(T message, AVIMConversation conversation, AVIMClient client) {
	}

	public void onMessageReceipt(T message, AVIMConversation conversation, AVIMClient client) {
	}
}
