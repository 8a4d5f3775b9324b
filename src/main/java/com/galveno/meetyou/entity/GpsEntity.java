/*
 * Holds one position with its id, time text and owning user. It is Serializable, so the user goes
 * with it minus the transient picture.
 */
package com.galveno.meetyou.entity;

import java.io.Serializable;

/**
 * One recorded position of a user.
 */
public class GpsEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String datetime;
	private UserEntity user;
	private double latitude;
	private double longitude;

	/**
	 * user stays null here, unlike with the three-argument constructor.
	 */
	public GpsEntity() {
	}

	/**
	 * A position labelled with the name of a new user.
	 */
	public GpsEntity(String name, double latitude, double longitude) {
		// The new user carries only the name, while id and datetime stay null.
		user = new UserEntity();
		user.setName(name);
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
