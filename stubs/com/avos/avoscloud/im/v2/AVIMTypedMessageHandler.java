/*
 * Stand-in for the LeanCloud IM and push service: a receiver of typed IM messages.
 */
package com.avos.avoscloud.im.v2;

public class AVIMTypedMessageHandler<T extends AVIMTypedMessage> extends MessageHandler<T> {
	public AVIMTypedMessageHandler() {
	}
}
