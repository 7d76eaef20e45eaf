package com.dornemex.util;

/**
 * Stand-in for the host platform's string helpers.
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
