/*
 * Named, typed parameter; in the user SQL text it is referred to by the placeholder ${paramName},
 * as with min in the adapter tests.
 */
package com.dornemex.shr.dataset.model;

/**
 * 参数：名称、数据类型、值
 */
public class ParamsItem {
	private String paramName;
	private String dataType;
	private Object value;

	public String getParamName() {
		return paramName;
	}

	public String getDataType() {
		return dataType;
	}

	public Object getValue() {
		return value;
	}
}
