/*
 * Runs a fixed series of calls against a database reached through the PGHOST, PGPORT, PGDATABASE,
 * PGUSER and PGPASSWORD environment variables and prints each result as JSON. A database type is
 * stored in the context first. Two SQL strings then go through the privacy check. A DBSource built
 * from the environment is handed to an adapter for the entity list, a table structure and a
 * parameterised user SQL preview. A custom SQL record is stored before its structure is requested
 * by id. Last, the design file named by the first argument is parsed and run through the dataset
 * SQL service.
 */
package com.dornemex.shr.example;

import com.dornemex.bos.Context;
import com.dornemex.bos.dao.ormapping.ORMappingDAO;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.sql.DbType;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.shr.base.syssetting.json.JSONUtils;
import com.dornemex.shr.base.syssetting.secrity.SecrityTableAndFieldCheckUtil;
import com.dornemex.shr.data.domain.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.shr.data.model.designtime.source.DBSource;
import com.dornemex.shr.dataplatform.CustomSQLInfo;
import com.dornemex.shr.dataset.model.DesignDataSetCommon;
import com.dornemex.shr.dataset.service.sql.DataTableSqlParsingService;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the platform's part: runs each job once against the PostgreSQL server that bin/with-postgres
 * starts (its settings from the environment) and prints what comes back. The argument is a design JSON file.
 */
public class PlatformExample {
	/**
	 * Serializes by fields of any visibility, so values with no getter, such as Table's source
	 * field, still appear in the printed JSON.
	 */
	private static final ObjectMapper JSON = new ObjectMapper().setVisibility(PropertyAccessor.FIELD, Visibility.ANY);

	/**
	 * args[0] must name a readable UTF-8 design JSON file; with no argument, steps 1 to 6 still
	 * run before step 7 throws ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) throws Exception {
		Context ctx = new Context();
		// The type is set before the first call so every call below sees the same dbType entry in
		// the context.
		ctx.put("dbType", DbType.getName(5));

		System.out.println("1. Privacy check");
		check(ctx, "select FNAME, FNUMBER from T_PM_USER");
		check(ctx, "select FNAME, FPASSWORD from T_PM_USER");

		// An empty suffix yields a plain table source with isUserSql left false and no user SQL.
		DBSource source = source(ctx, "");
		AbstractDBSourceJDBCAdapter adapter = AbstractDBSourceJDBCAdapter.newInstance(source);
		print("2. Tables and views", adapter.getUsableEntities(ctx, source));
		print("3. Table structure of t_order", adapter.createDBTableCreator(source, "t_order").getTablePeer(ctx));

		// The suffix is spliced just before the closing brace built by source, so it must begin
		// with a comma; the ${min} placeholder and its value 90 pass into the user SQL text and
		// params unchanged.
		DBSource userSql = source(ctx, ",'isUserSql':true,'userSql':{'name':{'en':'Big orders'},'number':'Q1','sqlType':'SQL',"
				+ "'text':'select fid, famount, fdate from t_order where famount > ${min} order by fid',"
				+ "'params':[{'paramName':'min','dataType':'NUMBER','value':90}]}");
		print("4. User SQL preview (famount > ${min}, min = 90)", adapter.getCustomData(ctx, userSql));
		print("5. User SQL structure", adapter.createDBTableCreator(userSql, "Q1").getTablePeer(ctx));

		// Escaped single quotes become escaped double quotes and the remaining single quotes
		// become plain double quotes, so content ends up holding its own JSON text as a string.
		CustomSQLInfo saved = (CustomSQLInfo) JSONUtils.convertJsonToObject(ctx, ("{'id':'CSQL-1','number':'C1','name':{'en':'Customers'},"
				+ "'content':'{\\'sql\\':{\\'text\\':\\'select fid, fname from t_customer where fstatus = ${status}\\'},"
				+ "\\'params\\':[{\\'paramName\\':\\'status\\',\\'value\\':\\'A\\'}]}'}").replace("\\'", "\\\"").replace('\'', '"'), CustomSQLInfo.class);
		// Stored under its own id so the next step can name the same key, CSQL-1.
		ORMappingDAO.save(new ObjectUuidPK(saved.getId()), saved);
		// Reuses the userSql source but passes the saved record's id as the associated name.
		print("6. Saved custom SQL structure", adapter.createDBTableCreator(userSql, "CSQL-1").getTablePeer(ctx));

		Map<String, Object> param = new HashMap<String, Object>();
		String design = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		// The service reads its input from the map under the key designDataSetCommon.
		param.put("designDataSetCommon", JSONUtils.convertJsonToObject(ctx, design, DesignDataSetCommon.class));
		print("7. Dataset SQL of " + args[0], new DataTableSqlParsingService().execute(ctx, param));
	}

	/**
	 * Prints permitted when checkPrivateInSQL returns normally and refused with the exception
	 * message when it throws EASBizException; unchecked exceptions still propagate.
	 */
	private static void check(Context ctx, String sql) {
		try {
			SecrityTableAndFieldCheckUtil.checkPrivateInSQL(ctx, sql);
			System.out.println("   permitted: " + sql);
		} catch (EASBizException e) {
			System.out.println("   refused:   " + sql + " (" + e.getMessage() + ")");
		}
	}

	/**
	 * Builds the JSON from the PG* environment variables and appends more before the closing
	 * brace. The password is Base64-encoded to match how DBSource stores it. An unset PGPASSWORD
	 * throws NullPointerException, while an unset PGHOST, PGDATABASE or PGUSER becomes the text
	 * null.
	 */
	private static DBSource source(Context ctx, String more) throws Exception {
		String password = Base64.getEncoder().encodeToString(System.getenv("PGPASSWORD").getBytes(StandardCharsets.UTF_8));
		return (DBSource) JSONUtils.convertJsonToObject(ctx, ("{'name':'sample','dbType':'POSTGRESQL','host':'" + System.getenv("PGHOST") + "','port':"
				+ System.getenv("PGPORT") + ",'database':'" + System.getenv("PGDATABASE") + "','userName':'" + System.getenv("PGUSER") + "','password':'"
				+ password + "'" + more + "}").replace('\'', '"'), DBSource.class);
	}

	/**
	 * Prints the title, then the JSON on an indented line below it.
	 */
	private static void print(String title, Object value) throws Exception {
		System.out.println(title + ":\n   " + JSON.writeValueAsString(value));
	}
}
