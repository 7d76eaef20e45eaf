/*
 * Reuses the PostgreSQL catalog query and tree building, overriding only the JDBC URL scheme and
 * the driver class.
 */
package com.dornemex.shr.data.domain.db.impl;

import com.dornemex.bos.BOSException;
import com.dornemex.shr.data.model.designtime.source.DBSource;

import java.text.MessageFormat;

/**
 * 金仓数据源，目录查询与PostgreSQL相同
 */
public class KingBaseSourceJDBCAdapter extends PostgreSQLSourceJDBCAdapter {

    public static KingBaseSourceJDBCAdapter newInstance() {
        return new KingBaseSourceJDBCAdapter();
    }

    @Override
    protected String getJDBCUrl(DBSource dataBase) throws BOSException {
        return MessageFormat.format("jdbc:kingbase8://{0}:{1}/{2}", new Object[] { dataBase.getHost(),
                String.valueOf(dataBase.getPort()), dataBase.getDatabase() });
    }

    @Override
    protected String getDriverClassName() {
        return "com.kingbase8.Driver";
    }
}
