/*
 * Stand-in for the LeanCloud IM and push service: a typed IM message (its content is the text
 * AVIMMessageManager.deliverMessage was given).
 */
package com.avos.avoscloud.im.v2;

public class AVIMTypedMessage extends AVIMMessage {
	public AVIMTypedMessage(String content) {
		super(content);
	}
}
