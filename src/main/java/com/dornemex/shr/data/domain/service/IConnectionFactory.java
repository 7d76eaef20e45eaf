/*
 * Lets a caller supply connections and state whether they accept KSQL.
 */
package com.dornemex.shr.data.domain.service;

import java.sql.Connection;

/**
 * 调用方提供的连接工厂
 */
public interface IConnectionFactory {

    Connection createConnect();

    /**
     * @return 返回true支持ksql，false不支持
     */
    boolean supportKSql();
}
