/*
 * Creates a new CaseSqlService on each call: range mode only when valueType is "range", and list
 * mode for any other value, null included.
 */
package com.dornemex.shr.dataset.service.sql;

/**
 * 按分组的值类型取CASE SQL服务：range为数值区间，其他为值列表
 */
public class CaseSqlServiceFactory {

	/**
	 * @param source 字段来源，数据表与数据集相同
	 */
	public static ICaseSqlService getICaseSqlService(String valueType, String source) {
		return new CaseSqlService("range".equals(valueType));
	}
}
