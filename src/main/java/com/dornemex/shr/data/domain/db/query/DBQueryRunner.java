/*
 * Runs one prepared query per call and hands the result set to a ResultSetHandler. The connection
 * given at construction is closed in the finally block of query, so a runner serves a single
 * query.
 */
package com.dornemex.shr.data.domain.db.query;

import com.dornemex.shr.common.util.CloseUtil;
import com.dornemex.shr.data.domain.db.handler.ResultSetHandler;
import com.dornemex.shr.data.domain.util.SQLHelperUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 执行查询，查询后关闭结果集、语句和连接
 */
public class DBQueryRunner {
    private Connection connection;

    public DBQueryRunner(Connection connection) {
        this.connection = connection;
    }

    /**
     * 先绑定参数，再绑定分页参数
     */
    public Object query(String sql, ResultSetHandler handler, Object[] pagingParams, Object[] params) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(sql);
            // Regular parameters take positions 1 to n and paging values follow from n+1, so the
            // SQL must place its paging markers after all the others. With two params and two
            // paging values, they bind at 1, 2, 3 and 4.
            int index = bind(ps, 1, params);
            bind(ps, index, pagingParams);
            rs = ps.executeQuery();
            return handler.handle(rs);
        } finally {
            // Closes the result set, then the statement, then the connection, whether the handler
            // returns or throws; close failures are only logged.
            CloseUtil.close(rs, ps, connection);
        }
    }

    /**
     * Returns the next free index; a null array binds nothing and returns index unchanged.
     */
    private int bind(PreparedStatement ps, int index, Object[] values) throws SQLException {
        if (values != null) {
            for (Object value : values) {
                SQLHelperUtils.setParams(ps, index++, value);
            }
        }
        return index;
    }
}
