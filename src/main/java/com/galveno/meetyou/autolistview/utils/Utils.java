package com.galveno.meetyou.autolistview.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/**
	 * Now as "yyyy-MM-dd  HH:mm:ss". Date and time are parted by two spaces, which
	 * MoodAddActivity splits on.
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/**
	 * The given time as "yyyy-MM-dd HH:mm".
	 */
	public static String getStringDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/**
	 * Reads a time written as "yyyy-MM-dd HH:mm" (anything after the minutes, e.g. ":ss", is
	 * ignored); null when the text is no such time.
	 */
	public static Date getDate(String str) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}
}
