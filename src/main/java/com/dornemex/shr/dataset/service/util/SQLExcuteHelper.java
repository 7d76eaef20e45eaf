/*
 * Both public entry points resolve a database type name and pass it to one private method, which
 * translates the SQL through SqlTranslator.
 */
package com.dornemex.shr.dataset.service.util;

import com.dornemex.bos.Context;
import com.dornemex.bos.sql.DbType;
import com.dornemex.bos.sql.SqlTranslator;
import com.dornemex.shr.data.domain.db.AbstractDBSourceJDBCAdapter;

/**
 * SQL执行帮助类：KSQL翻译为目标数据库的方言，已是方言的SQL原样返回
 */
public class SQLExcuteHelper {

	/**
	 * 翻译为上下文的数据库类型的方言
	 */
	public static String getTranslateDialectSQL(Context ctx, String sql) {
		// The context must hold the type name as a String under "dbType", as the tests set it.
		return getTranslateDialectSQL((String) ctx.get("dbType"), sql);
	}

	/**
	 * 翻译为平台数据库类型编码对应的方言
	 */
	public static String getTranslateDialectSQL(int kTargetDbType, String sql) {
		return getTranslateDialectSQL(DbType.getName(kTargetDbType), sql);
	}

	private static String getTranslateDialectSQL(String dbType, String sql) {
		// This is only a prefix check, so any whitespace before the marker sends the text through
		// translation.
		if (sql.startsWith(AbstractDBSourceJDBCAdapter.KSQL_DIALECT)) {
			return sql;
		}
		return SqlTranslator.translate(sql, dbType);
	}
}
