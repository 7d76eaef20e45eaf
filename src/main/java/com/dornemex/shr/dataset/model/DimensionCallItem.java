/*
 * Grouping definition for a dimension; CaseSqlService turns it into a CASE expression with one
 * WHEN per group, in list order, and otherName as the ELSE value.
 */
package com.dornemex.shr.dataset.model;

import java.util.List;

/**
 * 维度分组：valueType为range（数值区间）或list（值列表），不在分组中的为其他
 */
public class DimensionCallItem {
	private String valueType;
	private List<GroupItem> groups;
	private String otherName;

	public String getValueType() {
		return valueType;
	}

	public List<GroupItem> getGroups() {
		return groups;
	}

	public String getOtherName() {
		return otherName;
	}

	/**
	 * 分组：名称，区间[begin, end)或值列表
	 */
	public static class GroupItem {
		private String name;
		/**
		 * A null begin leaves only the upper bound (field < end), and a null end leaves only the
		 * lower bound (field >= begin).
		 */
		private Object begin;
		private Object end;
		private List<Object> values;

		public String getName() {
			return name;
		}

		public Object getBegin() {
			return begin;
		}

		public Object getEnd() {
			return end;
		}

		public List<Object> getValues() {
			return values;
		}
	}
}
