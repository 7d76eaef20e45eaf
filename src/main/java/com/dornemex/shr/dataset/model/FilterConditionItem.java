/*
 * A filter condition that also identifies its field: the physical column name, the display name
 * and the id of the field's table.
 */
package com.dornemex.shr.dataset.model;

/**
 * 过滤条件
 */
public class FilterConditionItem extends ConditionItem {
	private String physicsName;
	private String name;
	private String tableId;

	public String getPhysicsName() {
		return physicsName;
	}

	public String getName() {
		return name;
	}

	public String getTableId() {
		return tableId;
	}
}
