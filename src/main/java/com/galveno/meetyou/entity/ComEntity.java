/*
 * Holds one comment. It is not Serializable, so unlike the Serializable entities it cannot travel
 * as a Serializable extra. comUser and trail stay null until they are set.
 */
package com.galveno.meetyou.entity;

/**
 * A comment on a trail.
 */
public class ComEntity {

	private int comId;
	private UserEntity comUser;
	private TrailEntity trail;
	private String time;
	private String content;

	public int getComId() {
		return comId;
	}

	public void setComId(int comId) {
		this.comId = comId;
	}

	public UserEntity getComUser() {
		return comUser;
	}

	public void setComUser(UserEntity comUser) {
		this.comUser = comUser;
	}

	public void setTrail(TrailEntity trail) {
		this.trail = trail;
	}

	public String getTime() {
		return time;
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
}
