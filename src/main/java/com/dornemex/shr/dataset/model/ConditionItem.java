/*
 * One condition in a chained list: optional left and right brackets, link keys on the parent and
 * current side, comparison type and symbol, data type, value, and the logic symbol that joins it
 * to the next condition.
 */
package com.dornemex.shr.dataset.model;

/**
 * 条件：compareType为field、constant、param或variable
 */
public class ConditionItem {
	private String leftBracket;
	private String parentLinkKey;
	private String currentLinkKey;
	private String compareType;
	private String compareSymbol;
	private String dataType;
	/**
	 * Typed as Object because it may hold a single value or a list, which doCompareValue handles
	 * for ENUM and F7 fields.
	 */
	private Object value;
	private String rightBracket;
	private String logicSymbol;

	public String getLeftBracket() {
		return leftBracket;
	}

	public String getParentLinkKey() {
		return parentLinkKey;
	}

	public String getCurrentLinkKey() {
		return currentLinkKey;
	}

	public String getCompareType() {
		return compareType;
	}

	public String getCompareSymbol() {
		return compareSymbol;
	}

	public String getDataType() {
		return dataType;
	}

	public Object getValue() {
		return value;
	}

	public String getRightBracket() {
		return rightBracket;
	}

	public String getLogicSymbol() {
		return logicSymbol;
	}
}
