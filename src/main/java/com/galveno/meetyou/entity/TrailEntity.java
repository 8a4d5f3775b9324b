/*
 * Holds one trail with its activity and publisher. Serializing it writes the ActEntity and both
 * UserEntity objects it reaches, and drops every transient Bitmap along the way. The counters and
 * myPraise are plain ints that nothing here keeps in step with each other.
 */
package com.galveno.meetyou.entity;

import java.io.Serializable;

import android.graphics.Bitmap;

/**
 * A trail (post about an activity). Travels in Intent extras, so the photo is transient.
 */
public class TrailEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private ActEntity act;
	private UserEntity publisher;
	private String content;
	private String location;
	private String time;
	private String visSta;
	/**
	 * Counts are stored as given, and no setter here changes another.
	 */
	private int commentNum;
	private int praiseNum;
	private int pokeNum;
	/**
	 * -1 poked, 0 nothing, 1 praised by me.
	 */
	private int myPraise;
	/**
	 * Once the trail has been serialized, getPhoto returns null on the receiving side.
	 */
	private transient Bitmap photo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ActEntity getAct() {
		return act;
	}

	public void setAct(ActEntity act) {
		this.act = act;
	}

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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setVisSta(String visSta) {
		this.visSta = visSta;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public int getPokeNum() {
		return pokeNum;
	}

	public void setPokeNum(int pokeNum) {
		this.pokeNum = pokeNum;
	}

	public int getMyPraise() {
		return myPraise;
	}

	/**
	 * Changing myPraise leaves praiseNum and pokeNum unchanged, so callers adjust the counts
	 * themselves.
	 */
	public void setMyPraise(int myPraise) {
		this.myPraise = myPraise;
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}
}
