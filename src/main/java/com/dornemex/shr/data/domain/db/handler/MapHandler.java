/*
 * Turns a result set into a list holding one map per row, keyed by column label; an empty result
 * gives an empty list.
 */
package com.dornemex.shr.data.domain.db.handler;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 每行转为列标签到值的Map
 */
public class MapHandler implements ResultSetHandler {

    @Override
    public Object handle(ResultSet rs) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        ResultSetMetaData metaData = rs.getMetaData();
        while (rs.next()) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                // LinkedHashMap keeps the select-list order. If two columns share a label, the
                // later value overwrites the earlier one in the same row map.
                row.put(metaData.getColumnLabel(i), rs.getObject(i));
            }
            rows.add(row);
        }
        return rows;
    }
}
