/*
 * Field types for runtime table fields; AbstractDBTableCreator produces every one except ENUM and
 * F7.
 */
package com.dornemex.shr.data.model.designtime.type;

/**
 * 字段数据类型
 */
public enum DataType {
    STRING, NUMBER, INT, DATE, TIMESTAMP, TIME, BOOLEAN, ENUM, F7
}
