/*
 * Holds one message: the sender and receiver users, the text, the send time as a plain string, and
 * a read flag. Serializing it writes both user objects without their transient pictures.
 */
package com.galveno.meetyou.entity;

import java.io.Serializable;

/**
 * A chat message. Sender and receiver exist from the start, callers fill them in place.
 */
public class ChatMgEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private UserEntity sender = new UserEntity();
	private UserEntity recieve = new UserEntity();
	private String content;
	private String sendtime;
	/**
	 * read stays false until setRead is called.
	 */
	private boolean read;

	public UserEntity getSender() {
		return sender;
	}

	public void setSender(UserEntity sender) {
		this.sender = sender;
	}

	public UserEntity getRecieve() {
		return recieve;
	}

	public void setRecieve(UserEntity recieve) {
		this.recieve = recieve;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
