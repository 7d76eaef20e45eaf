/*
 * Supplies SQL Server connection details and lists the tables and views of the connection's
 * default schema, SCHEMA_NAME(), as a tree under a folder named after the source.
 */
package com.dornemex.shr.data.domain.db.impl;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.shr.data.domain.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.shr.data.model.designtime.AbstractSource;
import com.dornemex.shr.data.model.designtime.source.DBSource;
import com.dornemex.shr.data.model.vo.AbstractNode;
import com.dornemex.shr.data.model.vo.FolderNode;

import java.text.MessageFormat;

/**
 * SQL Server数据源
 */
public class SQLServerSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {
    /** 当前用户的表或视图，参数为类型 */
    private static final String ENTITY_QUERY_SQL = KSQL_DIALECT
            + "select TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = SCHEMA_NAME() and TABLE_TYPE = ? order by TABLE_NAME";

    public static SQLServerSourceJDBCAdapter newInstance() {
        return new SQLServerSourceJDBCAdapter();
    }

    @Override
    protected String getJDBCUrl(DBSource dataBase) throws BOSException {
        return MessageFormat.format("jdbc:sqlserver://{0}:{1};databaseName={2}", new Object[] { dataBase.getHost(),
                String.valueOf(dataBase.getPort()), dataBase.getDatabase() });
    }

    @Override
    protected String getDriverClassName() {
        return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    }

    @Override
    public AbstractNode getUsableEntities(Context ctx, AbstractSource source) throws BOSException, EASBizException {
        FolderNode root = new FolderNode(source.getName());
        // TABLE_TYPE holds BASE TABLE for tables and VIEW for views, so each type gets its own
        // bound query, tables first.
        queryTableLeafNodes(ctx, root, (DBSource) source, ENTITY_QUERY_SQL, new Object[] { "BASE TABLE" });
        queryLeafNodes(ctx, root, (DBSource) source, ENTITY_QUERY_SQL, new Object[] { "VIEW" }, "view");
        return root;
    }
}
