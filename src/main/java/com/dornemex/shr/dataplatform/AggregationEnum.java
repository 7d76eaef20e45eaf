/*
 * Names the measure aggregations and the SQL function each one uses; count and count_distinct
 * share COUNT.
 */
package com.dornemex.shr.dataplatform;

/**
 * 度量的聚合方式及其SQL函数
 */
public enum AggregationEnum {
	sum("SUM"), avg("AVG"), max("MAX"), min("MIN"), count("COUNT"), count_distinct("COUNT");

	private String value;

	private AggregationEnum(String value) {
		this.value = value;
	}

	public static AggregationEnum getEnum(String name) {
		// valueOf is case-sensitive: an unknown name throws IllegalArgumentException and null
		// throws NullPointerException.
		return valueOf(name);
	}

	public String getValue() {
		return value;
	}
}
