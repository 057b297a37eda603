/*
 * Stand-in for the LeanCloud IM and push service: an IM message carrying its content text.
 */
package com.avos.avoscloud.im.v2;

public class AVIMMessage {
	private String content;

	public AVIMMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
