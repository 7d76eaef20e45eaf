/*
 * Ordering entry: the selector id to sort by and the sort method.
 */
package com.dornemex.shr.dataset.model;

/**
 * 排序
 */
public class OrderItem {
	private String selectId;
	private String sorterMethod;

	public String getSelectId() {
		return selectId;
	}

	public String getSorterMethod() {
		return sorterMethod;
	}
}
