/*
 * Keeps one HikariCP pool per distinct driver, URL, user and password combination and hands out
 * connections from it. Pools are created on the first request and stay in the static map for the
 * life of the class.
 */
package com.dornemex.shr.data.domain.service;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * JDBC连接池，每种连接配置一个连接池
 */
public class JDBCConnectionPool {

    private static Map<List<String>, HikariDataSource> pools = new ConcurrentHashMap<List<String>, HikariDataSource>();

    /**
     * 从连接配置对应的连接池中获取连接
     */
    public static Connection getConnectionFromPool(final JDBCModel model) throws SQLException {
        // A four-string list is the key because Arrays.asList lists compare element by element. A
        // change in any one value, including the password, creates a separate pool.
        List<String> key = Arrays.asList(model.driverClassName, model.url, model.user, model.password);
        // computeIfAbsent on the ConcurrentHashMap applies the builder at most once per key, even
        // when first calls arrive concurrently.
        return pools.computeIfAbsent(key, k -> {
            HikariConfig config = new HikariConfig();
            config.setDriverClassName(model.driverClassName);
            config.setJdbcUrl(model.url);
            config.setUsername(model.user);
            config.setPassword(model.password);
            return new HikariDataSource(config);
        }).getConnection();
    }

    /**
     * 连接配置：驱动、URL、用户、密码
     */
    public static class JDBCModel {
        private final String driverClassName;
        private final String url;
        private final String user;
        private final String password;

        public JDBCModel(String driverClassName, String url, String user, String password) {
            this.driverClassName = driverClassName;
            this.url = url;
            this.user = user;
            this.password = password;
        }
    }
}
