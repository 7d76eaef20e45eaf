/*
 * The base for building a runtime Table from a database source. Subclasses implement getTablePeer.
 * The static helper turns JDBC result set metadata into typed TableFields appended to the table.
 */
package com.dornemex.shr.data.domain.db;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.shr.data.model.designtime.source.DBSource;
import com.dornemex.shr.data.model.designtime.type.DataType;
import com.dornemex.shr.data.model.runtime.Table;
import com.dornemex.shr.data.model.runtime.TableField;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 根据数据库表或用户SQL创建运行时表结构
 */
public abstract class AbstractDBTableCreator {
    protected DBSource dbSource;

    protected String associateName;

    public abstract Table getTablePeer(Context ctx) throws BOSException;

    /**
     * 按结果集的列添加表字段
     */
    public static void addTablePeerFields(Table table, ResultSetMetaData metaData) throws SQLException {
        // JDBC columns are 1-based, so the loop runs from 1 to getColumnCount inclusive. The label
        // is used so that an alias names the field: select famount as amt gives a field called
        // amt.
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            table.getFields().add(new TableField(metaData.getColumnLabel(i), getDataType(metaData.getColumnType(i))));
        }
    }

    /**
     * Maps a java.sql.Types code to a DataType. For example, NUMERIC gives NUMBER and BIT gives
     * BOOLEAN. Any code not listed, such as VARCHAR, CLOB or BINARY, falls through to STRING. ENUM
     * and F7 are never produced here.
     */
    private static DataType getDataType(int sqlType) {
        switch (sqlType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
                return DataType.INT;
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return DataType.NUMBER;
            case Types.DATE:
                return DataType.DATE;
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return DataType.TIMESTAMP;
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE:
                return DataType.TIME;
            case Types.BIT:
            case Types.BOOLEAN:
                return DataType.BOOLEAN;
            default:
                return DataType.STRING;
        }
    }
}
