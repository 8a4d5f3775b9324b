package com.galveno.meetyou.entity;

import java.io.Serializable;

/**
 * A work division of an activity: its name and how many people it takes.
 */
public class WorkDivEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
