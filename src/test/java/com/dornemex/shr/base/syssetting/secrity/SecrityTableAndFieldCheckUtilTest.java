/*
 * Tests that checkPrivateInSQL accepts ordinary queries and throws SyssettinException for
 * protected tables, password fields, select-all on protected tables, and system tables of the
 * context's database type. Each SQL string is checked on its own and also serves as the assertion
 * message, so a failure names the query.
 */
package com.dornemex.shr.base.syssetting.secrity;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dornemex.bos.Context;
import com.dornemex.shr.base.syssetting.SyssettinException;

import org.junit.jupiter.api.Test;

public class SecrityTableAndFieldCheckUtilTest {

	private static Context context(String dbType) {
		Context ctx = new Context();
		// The check reads the database type from the context under "dbType".
		ctx.put("dbType", dbType);
		return ctx;
	}

	private static void passes(Context ctx, String... sqls) {
		for (String sql : sqls) {
			assertDoesNotThrow(() -> SecrityTableAndFieldCheckUtil.checkPrivateInSQL(ctx, sql), sql);
		}
	}

	private static void refused(Context ctx, String... sqls) {
		for (String sql : sqls) {
			assertThrows(SyssettinException.class, () -> SecrityTableAndFieldCheckUtil.checkPrivateInSQL(ctx, sql), sql);
		}
	}

	@Test
	public void checksUserTableAndPasswordFields() {
		Context ctx = context("PostgreSQL");
		// Empty and null SQL both pass.
		passes(ctx, "select FNAME, FNUMBER from T_PM_USER", "", null);
		refused(ctx, "select FNAME, FPASSWORD from T_PM_USER");
	}

	@Test
	public void aliasAtTheEndOfTheSQLPasses() {
		// A table alias at the end, with or without AS, still passes.
		passes(context("PostgreSQL"), "SELECT A.FNAME FROM T_PM_USER A", "select u.FNAME from T_PM_USER as u");
	}

	@Test
	public void refusesSystemTablesOfTheContextDatabase() {
		refused(context("PostgreSQL"), "select * from pg_database");
		refused(context("Oracle"), "select NAME from V$DATABASE");
		refused(context("DM"), "select NAME from v$database where 1=1");
		refused(context("SQLServer"), "select name from sys.databases");
		refused(context("KingBase"), "select * from sys_databases");
		refused(context("DB2"), "select * from SYSCAT.DBS");
		// System tables depend on the database type: pg_database is refused under PostgreSQL but
		// passes under Oracle.
		passes(context("Oracle"), "select * from pg_database");
	}

	@Test
	public void refusesProtectedTablesAndFields() {
		// Select-all counts as reading protected fields, both bare and qualified by an alias.
		refused(context("PostgreSQL"), "select FNAME from T_WFD_SYS_USER", "select FPWDHISSTR, FNAME from T_PM_USER",
				"select u.FPASSWORD from T_PM_USER u", "select * from T_PM_USER", "select u.* from T_PM_USER u where 1=1");
	}

	@Test
	public void refusesWhatTheCustomFileAdds() {
		Context ctx = context("PostgreSQL");
		// Protection is per table and field: FSALARY is refused on T_ACCOUNT but passes on T_CARD,
		// and FCODE is the other way round.
		refused(ctx, "select * from T_PG_ONLY", "select A from T_PG_OTHER where 1=1", "select FNAME from T_SECRET",
				"select FSALARY from T_ACCOUNT", "select FNAME, FBONUS from T_ACCOUNT", "select * from T_ACCOUNT",
				"select FCODE from T_CARD", "select FPHONE from T_PM_USER", "select FPASSWORD from T_PM_USER");
		passes(ctx, "select FNAME from T_ACCOUNT", "select FCODE from T_ACCOUNT", "select FSALARY from T_CARD");
		// T_PG_ONLY is refused under PostgreSQL but passes under Oracle.
		passes(context("Oracle"), "select * from T_PG_ONLY");
	}
}
