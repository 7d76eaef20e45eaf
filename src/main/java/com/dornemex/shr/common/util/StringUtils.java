/*
 * Decodes Base64 text to a UTF-8 string and passes null through; invalid Base64 throws
 * IllegalArgumentException.
 */
package com.dornemex.shr.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * Base64解码为UTF-8字符串
	 */
	public static String decodeBase64ToString(String str) {
		return str == null ? null : new String(Base64.getDecoder().decode(str), StandardCharsets.UTF_8);
	}
}
