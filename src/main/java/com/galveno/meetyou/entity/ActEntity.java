/*
 * Holds the fields of one activity with no checks. Times are kept as plain strings, so nothing is
 * parsed here. Serializing it also writes the publisher UserEntity, which loses that user's
 * transient head picture.
 */
package com.galveno.meetyou.entity;

import java.io.Serializable;

/**
 * An activity. The publisher exists from the start, callers fill it in place.
 */
public class ActEntity implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String type;
	private String location;
	private String startTime;
	private String endTime;
	private String content;
	private String status;
	/**
	 * attend, minNum and maxNum are stored as given, and nothing here relates them to one another.
	 */
	private int attend;
	private int minNum;
	private int maxNum;
	private float rank;
	private UserEntity publisher = new UserEntity();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getAttend() {
		return attend;
	}

	public void setAttend(int attend) {
		this.attend = attend;
	}

	public int getMinNum() {
		return minNum;
	}

	public void setMinNum(int minNum) {
		this.minNum = minNum;
	}

	public int getMaxNum() {
		return maxNum;
	}

	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}

	public float getRank() {
		return rank;
	}

	public void setRank(float rank) {
		this.rank = rank;
	}

	public UserEntity getPublisher() {
		return publisher;
	}

	/**
	 * Replacing the preset publisher with null makes getPublisher return null to callers that fill
	 * it in place.
	 */
	public void setPublisher(UserEntity publisher) {
		this.publisher = publisher;
	}
}
