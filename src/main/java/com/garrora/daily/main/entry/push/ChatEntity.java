/*
 * One feedback message, either sent by the user or a staff reply, with its id, creation time,
 * text, an optional Link and question-related fields. It is Serializable together with its nested
 * Link, so a whole message can be stored or passed between components. Every field except course
 * has a setter, so the app can build a message locally before any server copy exists.
 */
package com.garrora.daily.main.entry.push;

import java.io.Serializable;

/**
 * 一条反馈消息
 */
public class ChatEntity implements Serializable {

	/** 消息ID（数字字符串） */
	private String fid;

	/** 创建时间，秒 */
	private long created;

	/** 用户发出的为 true，客服回复为 false */
	private boolean from_user;

	private String content;

	private String qid;

	private Link link;

	private String responder;

	private String question;

	private String course;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public boolean isFrom_user() {
		return from_user;
	}

	public void setFrom_user(boolean from_user) {
		this.from_user = from_user;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public Link getLink() {
		return link;
	}

	public void setLink(Link link) {
		this.link = link;
	}

	public String getResponder() {
		return responder;
	}

	public void setResponder(String responder) {
		this.responder = responder;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getCourse() {
		return course;
	}

	/**
	 * 消息中的链接
	 */
	public static class Link implements Serializable {

		/**
		 * Link must also be Serializable, because ChatEntity holds it in a field; a
		 * non-serializable link would make serializing the whole message throw.
		 */
		private String url;

		private String text;

		public String getUrl() {
			return url;
		}

		public String getText() {
			return text;
		}

	}

}
