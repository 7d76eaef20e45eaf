/*
 * Supplies DB2 connection details and lists the current schema's tables and views as a tree.
 * getJDBCUrl and getDriverClassName feed the base adapter's connection handling. getUsableEntities
 * runs one catalog query twice, with the type codes T and V, under a folder named after the
 * source.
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
 * DB2数据源
 */
public class DB2SourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {
    /** 当前用户的表或视图，参数为类型 */
    private static final String ENTITY_QUERY_SQL = KSQL_DIALECT
            + "select TABNAME from SYSCAT.TABLES where TABSCHEMA = CURRENT SCHEMA and TYPE = ? order by TABNAME";

    public static DB2SourceJDBCAdapter newInstance() {
        return new DB2SourceJDBCAdapter();
    }

    @Override
    protected String getJDBCUrl(DBSource dataBase) throws BOSException {
        return MessageFormat.format("jdbc:db2://{0}:{1}/{2}", new Object[] { dataBase.getHost(),
                String.valueOf(dataBase.getPort()), dataBase.getDatabase() });
    }

    @Override
    protected String getDriverClassName() {
        return "com.ibm.db2.jcc.DB2Driver";
    }

    @Override
    public AbstractNode getUsableEntities(Context ctx, AbstractSource source) throws BOSException, EASBizException {
        FolderNode root = new FolderNode(source.getName());
        // Tables are queried first through the table helper, then views with the node type view.
        queryTableLeafNodes(ctx, root, (DBSource) source, ENTITY_QUERY_SQL, new Object[] { "T" });
        queryLeafNodes(ctx, root, (DBSource) source, ENTITY_QUERY_SQL, new Object[] { "V" }, "view");
        return root;
    }
}
