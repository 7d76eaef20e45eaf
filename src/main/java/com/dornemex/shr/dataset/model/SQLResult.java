/*
 * Output of SQL parsing. The values map holds constants keyed by their placeholder names, and
 * addValue makes each name unique within one result.
 */
package com.dornemex.shr.dataset.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SQL解析结果：SQL、字段映射、参数，及SQL中占位符${name}的值
 */
public class SQLResult {
	private String sql;
	private List<SQLFieldMappingItem> sqlFieldMapping = new ArrayList<SQLFieldMappingItem>();
	private boolean groupBy;
	private List<ParamsItem> sourceParam;
	private String sqlParseLevel;
	/**
	 * The LinkedHashMap keeps names in insertion order; setValues replaces the map, and later
	 * addValue calls write into the new map.
	 */
	private Map<String, Object> values = new LinkedHashMap<String, Object>();

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public List<SQLFieldMappingItem> getSqlFieldMapping() {
		return sqlFieldMapping;
	}

	public boolean isGroupBy() {
		return groupBy;
	}

	public void setGroupBy(boolean groupBy) {
		this.groupBy = groupBy;
	}

	public void setSourceParam(List<ParamsItem> sourceParam) {
		this.sourceParam = sourceParam;
	}

	public void setSqlParseLevel(String sqlParseLevel) {
		this.sqlParseLevel = sqlParseLevel;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public void setValues(Map<String, Object> values) {
		this.values = values;
	}

	/**
	 * 保存值，名称由字段的来源引用生成，在结果中唯一
	 * 
	 * @return 值的名称
	 */
	public String addValue(String sourceRef, Object value) {
		// Each non-word character becomes an underscore, and a counter is appended until the name
		// is free: "t1.FNAME" gives t1_FNAME, then t1_FNAME_1, then t1_FNAME_2.
		String base = sourceRef.replaceAll("\\W", "_");
		String name = base;
		for (int i = 1; values.containsKey(name); i++) {
			name = base + "_" + i;
		}
		values.put(name, value);
		return name;
	}
}
