/*
 * Tests that DataTableSqlParsingService turns a dataset design into SQL with named placeholders
 * plus a map of their values. Each case writes the design as JSON with single quotes, builds it
 * with design(), and passes it through execute(), which swaps the quotes, converts the text into a
 * DesignDataSetCommon and calls the service. The tests then check the SQL text, the values map,
 * the field mapping or the exception thrown. The where() helper cuts out only the WHERE clause so
 * that the filter tests compare just that part.
 */
package com.dornemex.shr.dataset.service.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dornemex.bos.Context;
import com.dornemex.shr.base.syssetting.SyssettinException;
import com.dornemex.shr.base.syssetting.json.JSONUtils;
import com.dornemex.shr.dataplatform.DataSetException;
import com.dornemex.shr.dataset.model.DesignDataSetCommon;
import com.dornemex.shr.dataset.model.SQLFieldMappingItem;
import com.dornemex.shr.dataset.model.SQLResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class DataTableSqlParsingServiceTest {
	/**
	 * Measure m1 sums o1.FAMOUNT; its 'decimal' format is expected back in the field mapping as
	 * #,##0.00.
	 */
	private static final String AMOUNT = "{'id':'m1','tableId':'o1','physicsName':'FAMOUNT','dataType':'NUMBER','dataTypeTran':'NUMBER',"
			+ "'measureField':true,'aggregation':'sum','format':'decimal'}";

	/**
	 * Dimension d1 on the joined table o2, so every design that uses it has a GROUP BY.
	 */
	private static final String NAME = "{'id':'d1','tableId':'o2','physicsName':'FNAME','dataType':'STRING','dataTypeTran':'STRING'}";

	/**
	 * T_ORDER o1 joined to T_CUSTOMER o2, with the given selectors, filters and params.
	 */
	private static String design(String dimensions, String measures, String filters, String params) {
		// The join has a field link and a constant condition FSTATUS 'A', so every values map
		// starts with o2_FSTATUS before any filter value; the order on m1 DESC puts ORDER BY m1
		// DESC at the end of the SQL.
		return "{'bizObject':{'id':'o1','tableName':'T_ORDER','children':[{'id':'o2','tableName':'T_CUSTOMER','relation':{'linkType':'LEFT JOIN',"
				+ "'condition':[{'compareType':'field','parentLinkKey':'FCUSTOMERID','currentLinkKey':'FID','compareSymbol':'=','logicSymbol':' AND '},"
				+ "{'compareType':'constant','currentLinkKey':'FSTATUS','compareSymbol':'=','dataType':'STRING','value':'A'}]}}]},"
				+ "'selector':{'dimension':[" + dimensions + "],'measure':[" + measures + "]},'filter':[" + filters + "],'params':[" + params + "],"
				+ "'order':[{'selectId':'m1','sorterMethod':'DESC'}]}";
	}

	private static SQLResult execute(String design) throws Exception {
		Context ctx = new Context();
		// The database type goes under "dbType", spelled as DbType.getName spells it.
		ctx.put("dbType", "PostgreSQL");
		Map<String, Object> param = new HashMap<String, Object>();
		// The quotes are swapped only here, so no value in a test design can contain an
		// apostrophe.
		param.put("designDataSetCommon", JSONUtils.convertJsonToObject(ctx, design.replace('\'', '"'), DesignDataSetCommon.class));
		return new DataTableSqlParsingService().execute(ctx, param);
	}

	private static SQLResult execute(String dimensions, String measures) throws Exception {
		return execute(design(dimensions, measures, "", ""));
	}

	/**
	 * The WHERE clause of a filter on o1's field, with the given params.
	 */
	private static String where(String field, String dataType, String compareType, String symbol, String value, String params) throws Exception {
		// The value is pasted in as raw JSON, so callers pass a quoted string, a number or an
		// array.
		String sql = execute(design(NAME, AMOUNT, "{'compareType':'" + compareType + "','tableId':'o1','physicsName':'" + field + "','dataType':'" + dataType
				+ "','compareSymbol':'" + symbol + "','value':" + value + "}", params)).getSql();
		// Adding 7 skips the text " WHERE "; the cut ends before " GROUP BY ", which the NAME
		// dimension makes sure is present.
		return sql.substring(sql.indexOf(" WHERE ") + 7, sql.indexOf(" GROUP BY "));
	}

	private static String param(String dataType, String value) {
		// The parameter is always named p, so filters refer to it as 'p'.
		return "{'paramName':'p','dataType':'" + dataType + "','value':" + value + "}";
	}

	@Test
	public void buildsTheDatasetSql() throws Exception {
		SQLResult result = execute(design(NAME, AMOUNT, "{'compareType':'constant','tableId':'o1','physicsName':'FAMOUNT','compareSymbol':'>','dataType':'NUMBER','value':100}", ""));
		assertEquals("SELECT o2.FNAME AS d1, SUM(o1.FAMOUNT) AS m1 FROM T_ORDER AS o1 LEFT JOIN T_CUSTOMER AS o2 ON o1.FCUSTOMERID=o2.FID AND "
				+ " o2.FSTATUS = ${o2_FSTATUS} WHERE o1.FAMOUNT > ${o1_FAMOUNT} GROUP BY o2.FNAME ORDER BY m1 DESC", result.getSql());
		// Each placeholder key is the table alias and field joined by an underscore, and the join
		// constant comes before the filter value.
		assertEquals("{o2_FSTATUS=A, o1_FAMOUNT=100}", result.getValues().toString());
		assertTrue(result.isGroupBy());
		// The measure is at index 0 of the mapping and the dimension at index 1, though SELECT
		// lists d1 first.
		SQLFieldMappingItem measure = result.getSqlFieldMapping().get(0);
		assertEquals("m1 NUMBER #,##0.00", measure.getFieldName() + " " + measure.getDataType() + " " + measure.getFormat());
		assertEquals("o2.FNAME", result.getSqlFieldMapping().get(1).getSourceRef());
		// With no designDataSetCommon entry, the service returns null rather than throwing.
		assertNull(new DataTableSqlParsingService().execute(new Context(), Collections.<String, Object> emptyMap()));
	}

	@Test
	public void filtersOnConstantsAsParameters() throws Exception {
		assertEquals("o1.FDATE >= ${o1_FDATE}", where("FDATE", "DATE", "constant", ">=", "'2026-01-02'", ""));
		// An ENUM array with <> becomes not in, with the whole list bound to one placeholder.
		assertEquals("o1.FTYPE not in (${o1_FTYPE})", where("FTYPE", "ENUM", "constant", "<>", "['A','B']", ""));
		// The > comparison is refused for a STRING field.
		assertThrows(DataSetException.class, () -> where("FNAME", "STRING", "constant", ">", "'A'", ""));
		// An impossible date (month 13) is refused rather than rolled over.
		assertThrows(DataSetException.class, () -> where("FDATE", "DATE", "constant", "=", "'2026-13-45'", ""));
	}

	@Test
	public void filtersOnParams() throws Exception {
		// A param filter's placeholder is named after the param, not after the field.
		assertEquals("o1.FAMOUNT > ${p}", where("FAMOUNT", "NUMBER", "param", ">", "'p'", param("NUMBER", "5")));
		assertEquals("o1.FDATE < ${p}", where("FDATE", "DATE", "param", "<", "'p'", param("DATE", "'2026-01-01 08:00:00'")));
		assertEquals("o1.FTYPE in (${p})", where("FTYPE", "ENUM", "param", "=", "'p'", param("ENUM", "['A']")));
		assertEquals("o1.FORGID in (${p})", where("FORGID", "F7", "param", "=", "'p'", param("F7", "['O1']")));
		assertEquals("o1.FPAID = ${p}", where("FPAID", "BOOLEAN", "param", "=", "'p'", param("BOOLEAN", "'1'")));
		// A param of type variable is accepted for both F7 and STRING fields.
		assertEquals("o1.FORGID in (${p})", where("FORGID", "F7", "param", "=", "'p'", param("variable", "'currentUserOrgs'")));
		assertEquals("o1.FUSERID = ${p}", where("FUSERID", "STRING", "param", "=", "'p'", param("variable", "'currentUser'")));
		// Each type is paired with a value of the wrong shape: a quoted number, text that is not a
		// date, a string where a list is needed, and a boolean other than '1'.
		String[][] refused = { { "NUMBER", "'5'" }, { "DATE", "'soon'" }, { "ENUM", "'A'" }, { "F7", "'O1'" }, { "BOOLEAN", "'yes'" } };
		for (String[] wrong : refused) {
			assertThrows(DataSetException.class, () -> where("FX", wrong[0], "param", "=", "'p'", param(wrong[0], wrong[1])), wrong[0]);
		}
		// The filter names q while only p is declared, and the message names the missing one.
		DataSetException missing = assertThrows(DataSetException.class, () -> where("FAMOUNT", "NUMBER", "param", ">", "'q'", param("NUMBER", "5")));
		assertEquals("param missing , paramName : q.", missing.getMessage());
	}

	@Test
	public void filtersOnVariables() throws Exception {
		// Variables become #{...} placeholders, unlike the ${...} of constants and params.
		assertEquals("o1.FORGID in (#{currentUserOrgs})", where("FORGID", "F7", "variable", "=", "'currentUserOrgs'", ""));
		// A DATE variable expands to a range between a ###BEGIN### value and an ###END### value.
		assertEquals("( o1.FDATE >= #{currentMonth_###BEGIN###}  AND  o1.FDATE <= #{currentMonth_###END###} )",
				where("FDATE", "DATE", "variable", "=", "'currentMonth'", ""));
		assertEquals("o1.FUSERID = #{currentUser}", where("FUSERID", "STRING", "variable", "=", "'currentUser'", ""));
		// An unknown variable name is refused.
		assertThrows(DataSetException.class, () -> where("FDATE", "DATE", "variable", "=", "'nextWeek'", ""));
	}

	@Test
	public void calculatedFields() throws Exception {
		// Field references are written in brackets as [alias.field]; the brackets are dropped in
		// the SQL.
		String calculated = "{'id':'m2','measureField':true,'calculateField':true,'calculateContent':{'text':'SUM([o1.FAMOUNT]) / COUNT([o2.FID])'}}";
		assertTrue(execute(NAME, AMOUNT + "," + calculated).getSql().contains(", SUM(o1.FAMOUNT) / COUNT(o2.FID) AS m2 FROM"));
		// A reference without a table alias is refused.
		assertThrows(DataSetException.class, () -> execute(NAME, AMOUNT + "," + calculated.replace("o1.FAMOUNT", "FAMOUNT")));
	}

	@Test
	public void dimensionGroupsAsCase() throws Exception {
		SQLResult result = execute("{'id':'d2','tableId':'o1','physicsName':'FQTY','dataType':'INT','dataTypeTran':'STRING','dimensionGroup':true,"
				+ "'dimensionCal':{'valueType':'range','otherName':'Other','groups':[{'name':'Small','end':10},{'name':'Mid','begin':10,'end':100}]}}", AMOUNT);
		// The first group has no begin, so it gets only the < test; the suffixes _1 to _5 count
		// the values that follow the base placeholder.
		String group = "CASE WHEN o1.FQTY < ${o1_FQTY} THEN ${o1_FQTY_1} WHEN o1.FQTY >= ${o1_FQTY_2} AND o1.FQTY < ${o1_FQTY_3} THEN ${o1_FQTY_4}"
				+ " ELSE ${o1_FQTY_5} END";
		assertTrue(result.getSql().startsWith("SELECT " + group + " AS d2, SUM(o1.FAMOUNT) AS m1 FROM "));
		assertTrue(result.getSql().contains(" GROUP BY " + group + " ORDER BY"));
		// The trace runs: A from the join, Small's end 10 and name, Mid's begin 10, end 100 and
		// name, then the other name.
		assertEquals("[A, 10, Small, 10, 100, Mid, Other]", result.getValues().values().toString());
		result = execute("{'id':'d2','tableId':'o1','physicsName':'FTYPE','dataType':'ENUM','dataTypeTran':'STRING','dimensionGroup':true,"
				+ "'dimensionCal':{'valueType':'list','otherName':'Other','groups':[{'name':'AB','values':['A','B']}]}}", AMOUNT);
		// A list group tests its values with in against one placeholder.
		assertTrue(result.getSql().startsWith("SELECT CASE WHEN o1.FTYPE in (${o1_FTYPE}) THEN ${o1_FTYPE_1} ELSE ${o1_FTYPE_2} END AS d2"));
	}

	@Test
	public void timeDrillByDateParts() throws Exception {
		SQLResult result = execute("{'id':'d3','tableId':'o1','physicsName':'FDATE','dataType':'DATE','dataTypeTran':'DATE','drillField':true,"
				+ "'drill':{'type':'time','value':'M'}}", AMOUNT);
		// For the drill value M, Right(100 + MONTH, 2) pads the month: March gives 103 and then
		// 03.
		String month = "TO_CHAR(YEAR(o1.FDATE)) || '-' || TO_CHAR(Right(100 + MONTH(o1.FDATE), 2))";
		assertTrue(result.getSql().startsWith("SELECT " + month + " AS d3, "));
		assertTrue(result.getSql().contains(" GROUP BY " + month + " ORDER BY"));
		// Index 1 is dimension d3, whose month text is shown as STRING.
		assertEquals("STRING", result.getSqlFieldMapping().get(1).getShowDataType());
	}

	@Test
	public void refusesForbiddenFields() throws Exception {
		// A FPASSWORD field on T_PM_USER raises SyssettinException, not DataSetException.
		String design = design(NAME.replace("FNAME", "FPASSWORD"), AMOUNT, "", "").replace("T_CUSTOMER", "T_PM_USER");
		assertThrows(SyssettinException.class, () -> execute(design));
	}
}
