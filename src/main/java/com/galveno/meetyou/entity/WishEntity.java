/*
 * Holds one wish. It is not Serializable; the publisher, content and datetime start null, and
 * datetime is stored as text without parsing.
 */
package com.galveno.meetyou.entity;

/**
 * A wish posted by a user.
 */
public class WishEntity {

	private UserEntity publisher;
	private String content;
	private String datetime;

	public UserEntity getPublisher() {
		return publisher;
	}

	public void setPublisher(UserEntity publisher) {
		this.publisher = publisher;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
}
