/*
 * Content of a custom SQL: the SQL text, wrapped in a HtmlContentItem, and its parameter list.
 */
package com.dornemex.shr.dataset.model;

import java.util.List;

/**
 * 自定义SQL的内容：SQL和参数
 */
public class CustomSQLItem {
	private HtmlContentItem sql;
	private List<ParamsItem> params;

	public HtmlContentItem getSql() {
		return sql;
	}

	public List<ParamsItem> getParams() {
		return params;
	}
}
