/*
 * Rejects SQL text that reads blacklisted tables or columns, using uppercase substring matching
 * rather than parsing. A static initializer fills two shared maps once, at class load. The first
 * maps database-type names to system tables that may not appear at all. The second maps business
 * tables to sensitive columns, where a null or empty list bars the whole table; both maps are
 * prefilled, then extended from an optional properties file. checkPrivateInSQL checks the tables
 * for the context's database type first, then each business table, and any rejection throws
 * SyssettinException naming the table or table.column.
 */
package com.dornemex.shr.base.syssetting.secrity;

import com.dornemex.bos.Context;
import com.dornemex.bos.sql.DbType;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.shr.base.syssetting.SyssettinException;
import com.dornemex.shr.base.syssetting.util.SHRSyssettingUtil;
import com.dornemex.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * SQL中的数据表、字段安全性校验<br>
 * 1、对通用的库表校验<br>
 * 2、 默认对部分业务表字段进行校验（如T_PM_USER,T_WFD_SYS_USER)<br>
 * 3、可通过配置文件进行自定义配置<br>
 * 
 */
public class SecrityTableAndFieldCheckUtil {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private SecrityTableAndFieldCheckUtil() {
	}
	
	// 对库表黑名单的进行校验
	// key:数据库类型 value：每种数据库下对应的禁止查询的库表名
	private static Map<String,Set<String>> forbidTableMap = new HashMap<String,Set<String>>();
	
	// key: table， value :fields
	private static Map<String,List<String>> excludeTablesAndFields = new HashMap<String,List<String>>();
	
	
	
	private static final String QUERY_FORBID_TABLE_NAME = "shrQueryForbidTable.properties";
	
	private static Logger logger = Logger.getLogger(SecrityTableAndFieldCheckUtil.class);
	
	/**
	 * 初始化禁止查询的表和字段
	 */
	static{
		// Runs once per class load, so edits to the properties file take effect only after the
		// class is loaded again.
		initForbidTableMap();
	}
	
	/**
	 * 对禁止查询的表、字段校验<br><br>
	 * 对库表黑名单的进行校验
	 * @param ctx
	 * @param sql sql语句
	 * @throws EASBizException 
	 */
	public static void checkPrivateInSQL(Context ctx,String sql) throws EASBizException{
		// Null or empty SQL passes without any check.
		if(StringUtils.isEmpty(sql)){
			return;
		}
		// 转为大写的sql
		String upperSQL = sql.toUpperCase();
		
	    // The database-type name must match a key in forbidTableMap exactly; a name with no entry
	    // skips the system-table check.
	    String dbType = (String)ctx.get("dbType");
	    
	    if(logger.isDebugEnabled()){
	    	logger.error(new StringBuilder().append("checkPrivateInSQL, dbType : ").append(dbType).toString());
	    }
	    
	    // 取当前数据库类型下禁止访问的库表
		Set<String> tables = forbidTableMap.get(dbType);
		
		if (tables != null) {
			for (String table : tables) {
				// 校验库表是否出现在sql中
				if (table != null && tables != null){
					// 此处也要转为大写
					table = table.toUpperCase(Locale.ENGLISH);
					// The first blacklisted table found stops the check, and its uppercased name
					// becomes the message argument.
					if (isForbidTable(upperSQL,table)) {
						throw new SyssettinException(SyssettinException.SECRITY_FIELD_EROR , new Object[] {table});
					}
				}
			}
		}
 
		//判断哪些表的哪些字段从设置的表和字段中取
		Iterator<Map.Entry<String, List<String>>> iterator = excludeTablesAndFields.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, List<String>> entry = iterator.next();
			String table = entry.getKey();
			// Business-table keys are already uppercase, either from the prefill or because config
			// values are uppercased, so no case conversion is needed here.
			if (isForbidTable(upperSQL,table)) {
				List<String> fields = entry.getValue();
				// Null or empty field list means any reference to the table is rejected, reported
				// as TABLE.*.
				if(fields == null || fields.isEmpty()){
					throw new SyssettinException(SyssettinException.SECRITY_FIELD_EROR , new Object[] {new StringBuilder().append(table).append(".*").toString()});
				}else{
					// A star select would return the sensitive columns without naming them, so it
					// is rejected and every listed column is reported.
					if(isSelectAll(upperSQL,table)){
						StringBuilder sb = new StringBuilder();
						for(String field:fields){
							sb.append(table).append(".").append(field).append(",");
						}
						// Drops the trailing comma, e.g.
						// "T_PM_USER.FPASSWORD,T_PM_USER.FPWDHISSTR".
						throw new SyssettinException(SyssettinException.SECRITY_FIELD_EROR, new Object[] {sb.toString().subSequence(0, sb.toString().length()-1)} );
					}
				}
				// fields is non-null here because the null case threw above.
				for (String field : fields) {
					// A column matches only when preceded by a space, comma or dot and followed by
					// a space or comma; e.g. "SELECT FNAME, FPASSWORD FROM T_PM_USER" contains "
					// FPASSWORD " and is rejected as T_PM_USER.FPASSWORD.
					if (upperSQL.indexOf(new StringBuilder().append(" ").append(field).append(" ").toString()) != -1
							|| upperSQL.indexOf(new StringBuilder().append(" ").append(field).append(",").toString()) != -1 
							|| upperSQL.indexOf(new StringBuilder().append(",").append(field).append(" ").toString()) != -1
							|| upperSQL.indexOf(new StringBuilder().append(",").append(field).append(",").toString()) != -1
							|| upperSQL.indexOf(new StringBuilder().append(".").append(field).append(" ").toString()) != -1
							|| upperSQL.indexOf(new StringBuilder().append(".").append(field).append(",").toString()) != -1
							) {
						throw new SyssettinException(SyssettinException.SECRITY_FIELD_EROR , new Object[] {new StringBuilder().append(table).append(".").append(field).toString()});
					}
				}
			}
		}
	}
	
	/**	
	 * 判断sql中是否包含该表(待校验sql、表名都转为大写，防止由于大小写导致漏查)<p>
	 * 
	 * @param upperSQL 待校验sql
	 * @param table 表名
	 * @return true表示sql中包含该表，false表示不包含
	 */
	private static boolean isForbidTable(String upperSQL,String table) {
		// Table matches when bounded by space or dot before and space, comma or semicolon after,
		// or when the SQL ends with it; e.g. "SELECT * FROM T_PM_USER" matches by the last rule.
		if (upperSQL.indexOf(new StringBuilder().append(" ").append(table).append(" ").toString()) == -1
				&& upperSQL.indexOf(new StringBuilder().append(" ").append(table).append(",").toString()) == -1 
				&& upperSQL.indexOf(new StringBuilder().append(" ").append(table).append(";").toString()) == -1 
				&& upperSQL.indexOf(new StringBuilder().append(".").append(table).append(" ").toString()) == -1
				&& upperSQL.indexOf(new StringBuilder().append(".").append(table).append(",").toString()) == -1 
				&& upperSQL.indexOf(new StringBuilder().append(".").append(table).append(";").toString()) == -1 
				&& !(upperSQL.indexOf(table) != -1 && (upperSQL.indexOf(table) + table.length()) == upperSQL.length())) {
			return false;
		}
		return true;
	}

	/**	
	 * 判断sql中是否对该表使用了*查询（如 select * from table1 或 select t.* from table1 t）<p>
	 * 
	 * @param sql 待校验sql
	 * @param table 表名
	 * @return true表示使用了*查询，需要阻止；false表示未使用
	 */
	private static boolean isSelectAll(String sql,String table){
		// i walks through every occurrence of the table, resuming just past the previous one.
		int i = 0;
		while( ( i = sql.indexOf(table,i)) != -1){
			i += table.length() ;
			// Nearest SELECT before the table's end; seq spans that select list and the FROM up to
			// the table name.
			int index = sql.lastIndexOf("SELECT", i);
			if (index != -1) {
				String seq = sql.substring(index,i);
				// True when text follows the table, so an alias may exist.
				if (i + 1 <= sql.length()) {
					String alias = getAlias(i, sql);
					if (StringUtils.isEmpty(alias)) {
						if (seq.contains(" * ") || seq.contains(" *,")) {
							return true;
						}
						continue;
					} else {
						// With an alias, both ALIAS.* and a bare star count; e.g. "SELECT U.* FROM
						// T_PM_USER U" gives alias "U", and seq contains "U.* ".
						if (seq.contains(new StringBuilder(alias).append(".* ").toString())
								|| seq.contains(new StringBuilder(alias).append(".*,").toString())
								|| seq.contains(" * ")
								|| seq.contains(" *,")) {
							return true;
						} else {
							continue;
						}
					}
				} else {
					if (seq.contains(" * ") || seq.contains(" *,")) {
						return true;
					} else {
						continue;
					}
				}
			}
		}
		return false;
	}

	/**	
	 * 取sql中table的别名（sql全部转为大写）<p>
	 * 
	 * @param index 表名之后的起始位置
	 * @param sql 待校验sql
	 * @return 表名的别名
	 */
	private static String getAlias(int index, String sql) {
		// Scans from the end of the table name: skips leading separators, skips an "AS " keyword,
		// then collects characters until the next separator.
		StringBuilder sb = new StringBuilder();
		char []chars = sql.toCharArray();
		boolean isAlias = false;
		for(int i = index,len = sql.length(); i < len; i++){
			char ch = chars[i];
			if(ch == ' ' || ch == ',' || ch == '(' || ch == ';' || ch == '\n'){
				if(isAlias){break;}
					continue;
			} else if (ch == 'A' && sql.startsWith("AS ", i)) {
				// Together with the loop's i++, steps past "AS " to the alias.
				i+=2;
			} else if (!Character.isWhitespace(ch)) {
				sb.append(ch);
				isAlias = true;
			}
		} 
		return sb.toString().trim();
	}
	
	/**
	 * Joins the directory from SHRSyssettingUtil with the fixed file name.
	 */
	private static String getConfigPath(){
		StringBuilder sb = new StringBuilder();
		sb.append(SHRSyssettingUtil.getShrPropertiesPath())
		.append(File.separator)
		.append(QUERY_FORBID_TABLE_NAME);
		return sb.toString();
	}
	
	private static void initForbidTableMap(){
		//预制
		List<String> fields = new ArrayList<String>(2);
		fields.add("FPASSWORD"); //密码
		fields.add("FPWDHISSTR"); //历史密码字符串
		//部分校验，将FPASSWORD和FPWDHISSTR字段过滤                                                                       
        excludeTablesAndFields.put("T_PM_USER",fields);
        //全部字段校验
        excludeTablesAndFields.put("T_WFD_SYS_USER",null);
        
        //oracle数据库表校验（V$DATABASE数据库信息）
		Set<String> oracleTables = new HashSet<String>();
		oracleTables.add("v$database".toUpperCase(Locale.ENGLISH));
		forbidTableMap.put(DbType.getName(2), oracleTables);
        forbidTableMap.put(DbType.getName(7), oracleTables);
        forbidTableMap.put(DbType.getName(8), oracleTables);
        
        //sqlserver数据库表校验（sys.databases数据库信息）
        Set<String> sqlserverTables = new HashSet<String>();
        sqlserverTables.add("sys.databases".toUpperCase(Locale.ENGLISH));
        forbidTableMap.put(DbType.getName(3), sqlserverTables);
        
        //达梦数据库表校验（V$DATABASE数据库信息）
        Set<String> dmTables = new HashSet<String>();
        dmTables.add("V$DATABASE".toUpperCase(Locale.ENGLISH));
        forbidTableMap.put(DbType.getName(11), dmTables);
        
        //金仓数据库表校验（sys_databases数据库信息）
        Set<String> kingbaseTables = new HashSet<String>();
        kingbaseTables.add("sys_databases".toUpperCase(Locale.ENGLISH));
        forbidTableMap.put(DbType.getName(12), kingbaseTables);
        
      //db2数据库表校验（SYSCAT.DBS数据库信息）
        Set<String> db2Tables = new HashSet<String>();
        db2Tables.add("SYSCAT.DBS".toUpperCase(Locale.ENGLISH));
        forbidTableMap.put(DbType.getName(1), db2Tables);
        
      //postgre数据库表校验（pg_database数据库信息）
        Set<String> postgreTables = new HashSet<String>();
        postgreTables.add("pg_database".toUpperCase(Locale.ENGLISH));
        forbidTableMap.put(DbType.getName(5), postgreTables);
        
        //读取配置文件中的自定义配置
        File file = new File(getConfigPath());
		// Without the file, only the prefilled entries apply.
		if(file.exists()){
			try(FileInputStream fis = new FileInputStream(file);){
				Properties properties = new Properties();
				properties.load(fis);
				for (String property : properties.stringPropertyNames()) {
					// The key serviceTable holds business tables such as "T_A;T_B(F1,F2)": T_A is
					// barred entirely, and T_B gets columns F1 and F2.
					if ("serviceTable".equals(property)) {
						String propertyValue = properties.getProperty(property);
						if(!StringUtils.isEmpty(propertyValue)){
							// Uppercased so entries match the uppercased SQL; property keys are
							// not uppercased.
							String []tables = propertyValue.toUpperCase(Locale.ENGLISH).split(";");
							for(String str:tables){
								if(str.contains("(")){//如果带括号，代表被指定的字段是黑名单的字段
									int index = str.indexOf("(");
									String table = str.substring(0, index);//获得黑名单的表
									List<String> tableFields = excludeTablesAndFields.get(table) != null ?excludeTablesAndFields.get(table): new ArrayList<String>();
									// Everything after the parenthesis, with ")" removed, is split
									// on commas into column names.
									String fieldNames = str.substring(index + 1,str.length()).replace(")", "");//获得黑名单的字段
									Collections.addAll(tableFields, fieldNames.split(","));
									excludeTablesAndFields.put(table, tableFields);//根据表和字段放入map
									continue;
								}	
								excludeTablesAndFields.put(str, null);//没有字段的话，将被指定的表作为黑名单存入map
							}
						}
					} else {
						// Any other key is taken as a database-type name whose semicolon-separated
						// tables are added to its set.
						String propertyValue = properties.getProperty(property);
						if(!StringUtils.isEmpty(propertyValue)){
							String []tables = propertyValue.toUpperCase(Locale.ENGLISH).split(";");
							Set<String> tablesSet = forbidTableMap.get(property) != null ?forbidTableMap.get(property) : new HashSet<String>();
							Collections.addAll(tablesSet, tables);
							forbidTableMap.put(property, tablesSet);
						}
					}
				}
			}catch (IOException e) {
				// On a read failure the entries loaded so far stay in effect.
				logger.error("Init params error!");
			}
		}
	}
}
