package com.galveno.meetyou.tools;

import java.security.MessageDigest;

/**
 * One-way digest of passwords. The server stores and compares only the digest.
 */
public class CipherUtil {

	/**
	 * MD5 of the UTF-8 bytes of the password, as 32 lowercase hex digits.
	 */
	public static String generatePassword(String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(password.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present.
			throw new RuntimeException(e);
		}
	}
}
