/*
 * Holds one mood. Date and time are kept as two separate strings, and the publisher starts null,
 * unlike the one preset in ActEntity.
 */
package com.galveno.meetyou.entity;

import java.io.Serializable;

/**
 * A mood posted by a user.
 */
public class MoodEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String content;
	private String date;
	private String time;
	/**
	 * Serializing a mood writes this user too, without the transient head picture.
	 */
	private UserEntity publisher;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setPublisher(UserEntity publisher) {
		this.publisher = publisher;
	}
}
