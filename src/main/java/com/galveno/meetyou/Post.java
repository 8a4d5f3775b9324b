package com.galveno.meetyou;

/**
 * A work division offered by an activity: its id and name (JoinActActivity).
 */
public class Post {

	private String id;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
