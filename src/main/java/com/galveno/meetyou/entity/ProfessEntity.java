package com.galveno.meetyou.entity;

/**
 * A confession or help post. The publisher exists from the start, callers fill it in place.
 */
public class ProfessEntity {

	private int id;
	private String time;
	private String content;
	private UserEntity publisher = new UserEntity();

	public void setId(int id) {
		this.id = id;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public UserEntity getPublisher() {
		return publisher;
	}
}
