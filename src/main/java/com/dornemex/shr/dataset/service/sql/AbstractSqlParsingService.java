/*
 * Base class for data set SQL parsers. Subclasses implement execute to build an SQLResult, and
 * this class assembles the SELECT statement and the comparison fragments. Constants never go into
 * the SQL text: doCompareValue stores each value in the result under a generated name and writes a
 * ${name} placeholder instead, while variables are written as #{name}. Every fragment is padded
 * with a space on each side, so fragments can be joined directly.
 */
package com.dornemex.shr.dataset.service.sql;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.shr.dataplatform.DataSetException;
import com.dornemex.shr.dataset.model.SQLResult;
import com.dornemex.shr.dataset.model.SelectorItem;
import com.dornemex.shr.dataset.service.util.CheckHelper;
import com.dornemex.util.DateTimeUtils;
import com.dornemex.util.StringUtils;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

/**
 * 数据集SQL解析：常量、参数写作${name}，变量写作#{name}，值不写入SQL
 */
public abstract class AbstractSqlParsingService {

	public abstract SQLResult execute(Context ctx, Map<String, Object> param) throws EASBizException, BOSException;

	/**
	 * 字段别名即selector id
	 */
	protected String getFieldAlias(SelectorItem selector) {
		return selector.getId();
	}

	/**
	 * SELECT 维度, 度量 FROM ... WHERE ... GROUP BY 维度 ORDER BY ...，只有度量时才分组
	 */
	protected String assembleSQL(String selectDimension, String selectDimensionGroup, String selectMeasure, String from, String where, String orderBy) {
		// Dimensions come first, and the comma is added only when both lists are non-empty, so
		// either list may be empty.
		StringBuilder sql = new StringBuilder("SELECT ").append(selectDimension);
		if (!StringUtils.isEmpty(selectDimension) && !StringUtils.isEmpty(selectMeasure)) {
			sql.append(", ");
		}
		// from must not be null because it is trimmed; where is trimmed only when it is non-empty.
		sql.append(selectMeasure).append(" FROM ").append(from.trim());
		if (!StringUtils.isEmpty(where)) {
			sql.append(" WHERE ").append(where.trim());
		}
		// GROUP BY needs both a measure and a grouping list: dimension "a", group "a" and measure
		// "SUM(b)" over t give SELECT a, SUM(b) FROM t GROUP BY a.
		if (!StringUtils.isEmpty(selectMeasure) && !StringUtils.isEmpty(selectDimensionGroup)) {
			sql.append(" GROUP BY ").append(selectDimensionGroup);
		}
		if (!StringUtils.isEmpty(orderBy)) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		return sql.toString();
	}

	/**
	 * 字段与常量比较：值保存在结果中，SQL中写其占位符
	 */
	protected void doCompareValue(Context ctx, String field, String dataType, String symbol, Object value, SQLResult result, StringBuilder sb,
			String sourceRef) throws EASBizException {
		// Rejects a symbol that is not allowed for the data type before anything is stored in the
		// result.
		CheckHelper.checkCompareSymbolByDataType(dataType, symbol);
		// A list compared against an ENUM or F7 field turns = into in and <> into not in.
		if (("ENUM".equals(dataType) || "F7".equals(dataType)) && value instanceof List) {
			symbol = CheckHelper.getCompareSymbolForEnumOrF7(symbol);
		}
		// Date-like strings are parsed into Timestamps; a parse failure becomes a DataSetException
		// that names the field and the value.
		if (value instanceof String && ("DATE".equals(dataType) || "TIMESTAMP".equals(dataType) || "TIME".equals(dataType))) {
			try {
				value = new Timestamp(DateTimeUtils.parseDate((String) value).getTime());
			} catch (ParseException e) {
				throw new DataSetException(DataSetException.PARAMS_EXCEPTION, new Object[] { MessageFormat.format("field:{0} ,Value:{1}, is not Date Type.",
						new Object[] { field, value }) });
			}
		}
		// The value is stored under a unique name derived from sourceRef, so "t1.FDATE" becomes
		// t1_FDATE.
		String name = result.addValue(sourceRef, value);
		if ("in".equals(symbol) || "not in".equals(symbol)) {
			// in and not in need brackets around the placeholder, as in " t1.F in (${t1_F}) ".
			sb.append(assembleParamStrWithBracket(field, symbol, name));
		} else {
			sb.append(assembleParamStr(field, symbol, name));
		}
	}

	protected static String assembleParamStr(String field, String symbol, String paramName) {
		return assembleParamStr(field, symbol, paramName, "");
	}

	/**
	 * suffix goes inside the braces: name p with suffix _1 gives ${p_1}.
	 */
	protected static String assembleParamStr(String field, String symbol, String paramName, String suffix) {
		return assembleCompare(field, symbol, "${" + paramName + suffix + "}");
	}

	protected static String assembleParamStrWithBracket(String field, String symbol, String paramName) {
		return assembleCompare(field, symbol, "(${" + paramName + "})");
	}

	protected static String assembleVariableStr(String field, String symbol, String variableName) {
		return assembleVariableStr(field, symbol, variableName, "");
	}

	protected static String assembleVariableStr(String field, String symbol, String variableName, String suffix) {
		return assembleCompare(field, symbol, "#{" + variableName + suffix + "}");
	}

	protected static String assembleVariableStrWithBracket(String field, String symbol, String variableName) {
		return assembleCompare(field, symbol, "(#{" + variableName + "})");
	}

	private static String assembleCompare(String field, String symbol, String placeholder) {
		// Field t.A, symbol >= and placeholder ${a} give " t.A >= ${a} ".
		return MessageFormat.format(" {0} {1} {2} ", new Object[] { field, symbol, placeholder });
	}
}
