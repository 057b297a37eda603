/*
 * Stand-in for the LeanCloud IM and push service: a typed IM message carrying its content text
 * (the text AVIMMessageManager.deliverMessage was given).
 */
package com.avos.avoscloud.im.v2;

public class AVIMTypedMessage {
	private final String content;

	public AVIMTypedMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
