/*
 * Holds one place result copied field by field from a map search answer. It is not Serializable.
 * Ratings, counts and price are kept as text, so they are never parsed here, and location is the
 * map library's LatLng.
 */
package com.galveno.meetyou.entity;

import com.baidu.mapapi.model.LatLng;

/**
 * A place found by PoiSearch. Optional details stay null when the answer lacks them; the tag is
 * "" then, as the list splits it without a check.
 */
public class PoiInfo {

	private String name;
	private LatLng location;
	private String address;
	private String telephone;
	private String uid;
	/**
	 * An unset distance reads as 0, the same as a real zero distance.
	 */
	private int distance;
	/**
	 * setTag stores whatever it gets, so passing null undoes this empty start.
	 */
	private String tag = "";
	private String type;
	private String detail_url;
	private String price;
	/**
	 * Ratings stay null when the answer has none; getOverall_rating passes that null on to
	 * callers.
	 */
	private String overall_rating;
	private String service_rating;
	private String environment_rating;
	private String image_num;
	private String comment_num;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOverall_rating() {
		return overall_rating;
	}

	public void setOverall_rating(String overall_rating) {
		this.overall_rating = overall_rating;
	}

	public void setService_rating(String service_rating) {
		this.service_rating = service_rating;
	}

	public void setEnvironment_rating(String environment_rating) {
		this.environment_rating = environment_rating;
	}

	public void setImage_num(String image_num) {
		this.image_num = image_num;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}
}
