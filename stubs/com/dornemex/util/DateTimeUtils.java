package com.dornemex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the host platform's date helpers: parses yyyy-MM-dd, with or without HH:mm:ss.
 */
public class DateTimeUtils {

	public static Date parseDate(String str) throws ParseException {
		String pattern = str.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		return format.parse(str);
	}
}
