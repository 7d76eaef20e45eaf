/*
 * Turns user SQL with ${name} placeholders into JDBC SQL with ? markers plus an ordered list of
 * values. It also binds single values to prepared statements, with java.util.Date values going in
 * as Timestamp.
 */
package com.dornemex.shr.data.domain.util;

import com.dornemex.bos.Context;
import com.dornemex.shr.data.domain.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.shr.data.model.designtime.source.DBSource;
import com.dornemex.shr.dataplatform.DataSetException;
import com.dornemex.shr.dataset.model.ParamsItem;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户SQL的处理：参数${name}替换为?，取出参数值
 */
public class SQLHelperUtils {

    /**
     * Captures the text between ${ and the next }, so ${min} yields min; an empty ${} does not
     * match and stays in the SQL as written.
     */
    private static final Pattern PARAM_PATTERN = Pattern.compile("\\$\\{([^}]+)\\}");

    /**
     * @param permItemId 数据权限项，数据权限的过滤由平台处理
     */
    public static RuntimeUserSQL processUserSQL(Context ctx, DBSource.UserSQL userSQL, String permItemId) throws DataSetException {
        List<Object> params = new ArrayList<Object>();
        StringBuffer sql = new StringBuffer();
        Matcher matcher = PARAM_PATTERN.matcher(userSQL.getText());
        while (matcher.find()) {
            params.add(getParamValue(userSQL.getParams(), matcher.group(1)));
            // The replacement is a literal ?, which contains no $ or backslash for
            // appendReplacement to interpret.
            matcher.appendReplacement(sql, "?");
        }
        matcher.appendTail(sql);
        // Only the exact string SQL matches. KSQL, null or any other value leaves the text without
        // the KSQL_DIALECT prefix.
        if (DBSource.UserSQL.SQLType.SQL.name().equals(userSQL.getSqlType())) {
            sql.insert(0, AbstractDBSourceJDBCAdapter.KSQL_DIALECT);
        }
        return new RuntimeUserSQL(sql.toString(), params);
    }

    /**
     * Returns the value of the first item whose name matches exactly, even if that value is null.
     * With no params list or no match, it throws DataSetException naming the parameter.
     */
    private static Object getParamValue(List<ParamsItem> params, String paramName) throws DataSetException {
        if (params != null) {
            for (ParamsItem p : params) {
                if (paramName.equals(p.getParamName())) {
                    return p.getValue();
                }
            }
        }
        throw new DataSetException(DataSetException.PARAMS_EXCEPTION, new Object[] { MessageFormat.format("param missing , paramName : {0}.",
                new Object[] { paramName }) });
    }

    /**
     * 绑定一个参数，日期按Timestamp绑定
     */
    public static void setParams(PreparedStatement ps, int index, Object value) throws SQLException {
        // java.sql.Date and java.sql.Timestamp extend java.util.Date, so they are also bound as
        // Timestamp; null goes to setObject.
        if (value instanceof Date) {
            ps.setTimestamp(index, new Timestamp(((Date) value).getTime()));
        } else {
            ps.setObject(index, value);
        }
    }

    /**
     * 处理后的用户SQL及其参数值
     */
    public static class RuntimeUserSQL {
        private String sql;
        private List<Object> param;

        public RuntimeUserSQL(String sql, List<Object> param) {
            this.sql = sql;
            this.param = param;
        }

        public String getSQL() {
            return sql;
        }

        public List<Object> getParam() {
            return param;
        }
    }
}
