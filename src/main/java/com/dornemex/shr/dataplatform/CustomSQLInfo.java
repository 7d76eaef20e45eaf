/*
 * A saved custom SQL record read from JSON by field. content holds nested JSON text, and names are
 * keyed by Locale.toString(), such as en or zh_CN.
 */
package com.dornemex.shr.dataplatform;

import java.util.Locale;
import java.util.Map;

/**
 * 保存的自定义SQL，content为CustomSQLItem的JSON
 */
public class CustomSQLInfo {
	private String id;
	private String content;
	private String number;
	private boolean isKSQL;
	/** 语言编码到名称 */
	private Map<String, String> name;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getNumber() {
		return number;
	}

	public boolean isIsKSQL() {
		return isKSQL;
	}

	/**
	 * Returns null when no names are stored or the locale string has no entry; en_US does not fall
	 * back to en.
	 */
	public String getName(Locale locale) {
		return name == null ? null : name.get(locale.toString());
	}
}
