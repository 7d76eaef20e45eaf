/*
 * Reuses the Oracle catalog query and tree building and changes only the connection. The URL has
 * no path and passes the database name as the schema parameter, and the driver class is DM's own.
 */
package com.dornemex.shr.data.domain.db.impl;

import com.dornemex.bos.BOSException;
import com.dornemex.shr.data.model.designtime.source.DBSource;

import java.text.MessageFormat;

/**
 * 达梦数据源，目录查询与Oracle相同，数据库名为模式名
 */
public class DMSourceJDBCAdapter extends OracleSourceJDBCAdapter {

    public static DMSourceJDBCAdapter newInstance() {
        return new DMSourceJDBCAdapter();
    }

    @Override
    protected String getJDBCUrl(DBSource dataBase) throws BOSException {
        return MessageFormat.format("jdbc:dm://{0}:{1}?schema={2}", new Object[] { dataBase.getHost(),
                String.valueOf(dataBase.getPort()), dataBase.getDatabase() });
    }

    @Override
    protected String getDriverClassName() {
        return "dm.jdbc.driver.DmDriver";
    }
}
