/*
 * Maps time granularity codes to SQL date function names.
 */
package com.dornemex.shr.dataset.service.util;

/**
 * 时间粒度到日期函数的映射
 */
public class DateFunctionMappingUtil {

	/**
	 * @param value 时间粒度：y、M、Md、H、m、s
	 */
	public static String parseDateFunction(String value) {
		// A null code throws NullPointerException in the String switch. Codes are case-sensitive,
		// so M means month and m means minute.
		switch (value) {
		case "y":
			return "YEAR";
		case "M":
			return "MONTH";
		case "Md":
			return "DAYOFMONTH";
		case "H":
			return "HOUR";
		case "m":
			return "MINUTE";
		case "s":
			return "SECOND";
		default:
			return null;
		}
	}
}
