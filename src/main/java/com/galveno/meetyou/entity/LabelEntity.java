package com.galveno.meetyou.entity;

/**
 * An activity label (category).
 */
public class LabelEntity {

	private int id;
	private String name;

	public LabelEntity() {
	}

	public LabelEntity(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Shown by the category spinner (ArrayAdapter).
	 */
	@Override
	public String toString() {
		return name;
	}
}
