/*
 * A name and DataType pair set once at construction; addTablePeerFields takes the name from a
 * column label and the type from its JDBC type code.
 */
package com.dornemex.shr.data.model.runtime;

import com.dornemex.shr.data.model.designtime.type.DataType;

/**
 * 运行时表的字段
 */
public class TableField {
    private String name;
    private DataType dataType;

    public TableField(String name, DataType dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }
}
