package com.dornemex.bos.sql;

/**
 * Stand-in for the host platform's KSQL translator: KSQL translation is not rebuilt, so the SQL
 * comes back unchanged for every database type.
 */
public class SqlTranslator {

	public static String translate(String ksql, String dbType) {
		return ksql;
	}
}
