/*
 * A built-in variable's name and numeric type, as read by VariableServiceFactory.
 */
package com.dornemex.shr.dataset.model;

/**
 * 变量：类型10单值，20、30多值，40日期区间
 */
public class VariableItem {
	private String name;
	private int type;

	public VariableItem(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
