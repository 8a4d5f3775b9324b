/*
 * Holds one user's profile fields. Every String and int goes along when it is serialized into
 * Intent extras, while the transient head picture does not.
 */
package com.galveno.meetyou.entity;

import java.io.Serializable;

import android.graphics.Bitmap;

/**
 * A user. Travels in Intent extras, so the head picture is transient.
 */
public class UserEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is kept as text, unlike the int ids of ActEntity and MoodEntity.
	 */
	private String id;
	private String nickname;
	private String name;
	private String studentId;
	private String grade;
	/**
	 * The field names colloge and pro_name are reused unchanged in their getters and setters.
	 */
	private String colloge;
	private String pro_name;
	private String sex;
	private String birthday;
	private String phone;
	private String qq;
	private String mail;
	/**
	 * level, praise and active default to 0 until they are set.
	 */
	private int level;
	private int praise;
	private int active;
	/**
	 * After deserialization this field is null, so any screen that receives a user by extra has to
	 * load the picture itself.
	 */
	private transient Bitmap profile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getColloge() {
		return colloge;
	}

	public void setColloge(String colloge) {
		this.colloge = colloge;
	}

	public String getPro_name() {
		return pro_name;
	}

	public void setPro_name(String pro_name) {
		this.pro_name = pro_name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public Bitmap getProfile() {
		return profile;
	}

	public void setProfile(Bitmap profile) {
		this.profile = profile;
	}

	/**
	 * Shown by the teacher list (ArrayAdapter with simple_list_item_1).
	 */
	@Override
	public String toString() {
		// This returns null when no name has been set.
		return name;
	}
}
