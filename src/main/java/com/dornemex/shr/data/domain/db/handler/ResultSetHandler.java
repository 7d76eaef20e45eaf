/*
 * A strategy that converts an open result set into one result object; DBQueryRunner closes the set
 * after handle returns.
 */
package com.dornemex.shr.data.domain.db.handler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 查询结果集的处理
 */
public interface ResultSetHandler {

    Object handle(ResultSet rs) throws SQLException;
}
