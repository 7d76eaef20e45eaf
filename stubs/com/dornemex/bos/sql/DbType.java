package com.dornemex.bos.sql;

/**
 * Stand-in for the host platform's database type codes: the name of each code that the project uses.
 */
public class DbType {

	public static String getName(int dbType) {
		switch (dbType) {
		case 1:
			return "DB2";
		case 2:
		case 7:
		case 8:
			return "Oracle";
		case 3:
			return "SQLServer";
		case 5:
			return "PostgreSQL";
		case 11:
			return "DM";
		case 12:
			return "KingBase";
		default:
			return null;
		}
	}
}
