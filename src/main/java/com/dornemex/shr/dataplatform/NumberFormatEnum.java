/*
 * Maps each number format name to its display pattern; getEnum resolves a name through valueOf, so
 * an unknown name throws IllegalArgumentException.
 */
package com.dornemex.shr.dataplatform;

/**
 * 数字格式及其显示格式
 */
public enum NumberFormatEnum {
	integer("#,##0"), decimal("#,##0.00"), percent("0.00%");

	private String value;

	private NumberFormatEnum(String value) {
		this.value = value;
	}

	public static NumberFormatEnum getEnum(String format) {
		return valueOf(format);
	}

	public String getValue() {
		return value;
	}
}
