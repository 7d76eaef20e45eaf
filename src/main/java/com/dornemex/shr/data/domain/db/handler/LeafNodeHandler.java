/*
 * Turns each row of a name query into a LeafNode tagged with the type given at construction,
 * keeping the query's row order.
 */
package com.dornemex.shr.data.domain.db.handler;

import com.dornemex.shr.data.model.vo.LeafNode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 每行转为以第一列命名的叶子节点
 */
public class LeafNodeHandler implements ResultSetHandler {
    private String type;

    public LeafNodeHandler(String type) {
        this.type = type;
    }

    @Override
    public Object handle(ResultSet rs) throws SQLException {
        List<LeafNode> nodes = new ArrayList<LeafNode>();
        while (rs.next()) {
            // Only the first column is read; a null value there gives a node with a null name.
            nodes.add(new LeafNode(rs.getString(1), type));
        }
        return nodes;
    }
}
