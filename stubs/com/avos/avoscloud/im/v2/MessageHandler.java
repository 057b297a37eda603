/*
 * Stand-in for the LeanCloud IM and push service: a receiver of IM messages of type T.
 */
package com.avos.avoscloud.im.v2;

public abstract class MessageHandler<T extends AVIMMessage> {
	public void onMessage(T message, AVIMConversation conversation, AVIMClient client) {
	}

	public void onMessageReceipt(T message, AVIMConversation conversation, AVIMClient client) {
	}
}
