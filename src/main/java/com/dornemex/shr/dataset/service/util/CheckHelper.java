/*
 * Checks comparison symbols against data types using a fixed table built at class load. It also
 * maps = and <> to in and not in when an enum or F7 field is compared with a list.
 */
package com.dornemex.shr.dataset.service.util;

import com.dornemex.shr.dataplatform.DataSetException;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 比较符与数据类型的校验
 */
public class CheckHelper {
	/** 数据类型可用的比较符 */
	private static final Map<String, List<String>> SYMBOLS = new HashMap<String, List<String>>();

	static {
		// Numeric and date-like types share one list of ordering comparisons.
		List<String> compare = Arrays.asList("=", "<>", ">", ">=", "<", "<=");
		for (String dataType : new String[] { "NUMBER", "INT", "DATE", "TIMESTAMP", "TIME" }) {
			SYMBOLS.put(dataType, compare);
		}
		SYMBOLS.put("STRING", Arrays.asList("=", "<>", "like", "not like"));
		SYMBOLS.put("BOOLEAN", Arrays.asList("=", "<>"));
		SYMBOLS.put("ENUM", Arrays.asList("=", "<>", "in", "not in"));
		// F7 shares the very list object used by ENUM.
		SYMBOLS.put("F7", SYMBOLS.get("ENUM"));
	}

	public static void checkCompareSymbolByDataType(String dataType, String symbol) throws DataSetException {
		List<String> symbols = SYMBOLS.get(dataType);
		// An unknown data type (null included) throws, and so does a symbol outside the type's
		// list, such as like on NUMBER.
		if (symbols == null || !symbols.contains(symbol)) {
			throw new DataSetException(DataSetException.PARAMS_EXCEPTION, new Object[] { MessageFormat.format(
					"Not support compareSymbol:{0} , dataType : {1}.", new Object[] { symbol, dataType }) });
		}
	}

	/**
	 * 枚举、F7的值为列表时，=为in，<>为not in
	 */
	public static String getCompareSymbolForEnumOrF7(String symbol) {
		if ("=".equals(symbol)) {
			return "in";
		}
		if ("<>".equals(symbol)) {
			return "not in";
		}
		// Any other symbol, in included, is returned unchanged.
		return symbol;
	}
}
