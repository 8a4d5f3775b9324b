/*
 * Holds one static UserEntity that MyBlockActivity and MyPwdChangeActivity read their user id
 * from.
 */
package com.galveno.meetyou.me;

import com.galveno.meetyou.entity.UserEntity;

public class MyInfo {
	
	public static UserEntity me=new UserEntity();
}
