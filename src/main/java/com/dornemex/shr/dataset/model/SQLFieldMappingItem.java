/*
 * Describes one output column of parsed SQL: query field name, field name, alias, data type and
 * display type, format, whether it is a measure along with its aggregation, and a reference to its
 * source.
 */
package com.dornemex.shr.dataset.model;

/**
 * 查询字段与别名等的映射
 */
public class SQLFieldMappingItem {
	private String queryFieldName;
	private String fieldName;
	private String alias;
	/**
	 * For count and count_distinct measures, DataTableSqlParsingService overwrites this with INT.
	 */
	private String dataType;
	private String showDataType;
	private String format;
	private boolean measure;
	private String aggregation;
	/**
	 * For data tables, DataTableSqlParsingService sets this to tableId.physicsName.
	 */
	private String sourceRef;

	public String getQueryFieldName() {
		return queryFieldName;
	}

	public void setQueryFieldName(String queryFieldName) {
		this.queryFieldName = queryFieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getShowDataType() {
		return showDataType;
	}

	public void setShowDataType(String showDataType) {
		this.showDataType = showDataType;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setMeasure(boolean measure) {
		this.measure = measure;
	}

	public void setAggregation(String aggregation) {
		this.aggregation = aggregation;
	}

	public String getSourceRef() {
		return sourceRef;
	}

	public void setSourceRef(String sourceRef) {
		this.sourceRef = sourceRef;
	}
}
