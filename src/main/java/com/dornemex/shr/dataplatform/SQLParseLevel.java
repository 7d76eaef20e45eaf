/*
 * Levels at which SQL parsing happens; DATASET is the only constant.
 */
package com.dornemex.shr.dataplatform;

/**
 * SQL解析的层级
 */
public enum SQLParseLevel {
	DATASET
}
