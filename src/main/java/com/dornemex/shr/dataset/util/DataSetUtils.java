/*
 * Supplies the list of supported languages.
 */
package com.dornemex.shr.dataset.util;

import java.util.Arrays;
import java.util.List;

/**
 * 数据集工具类
 */
public class DataSetUtils {

	/** 系统支持的语言编码（逗号分隔）的系统属性 */
	public static final String SUPPORT_LANGUAGES = "shr.support.languages";

	public static List<String> getSupportLangue() {
		// Falls back to "zh,en" when the property is unset; split keeps spaces, so "zh, en" yields
		// " en".
		return Arrays.asList(System.getProperty(SUPPORT_LANGUAGES, "zh,en").split(","));
	}
}
