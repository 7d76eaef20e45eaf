/*
 * A field's drill setting: its type and a value string.
 */
package com.dornemex.shr.pageset.model;

/**
 * 钻取：类型及粒度
 */
public class Drill {
	private String type;
	private String value;

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
