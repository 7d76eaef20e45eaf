/*
 * Holds what is needed to reach a database and, optionally, a user SQL to query. JSONUtils fills
 * these objects by field, so the fields need no setters, and the adapters read them through the
 * getters.
 */
package com.dornemex.shr.data.model.designtime.source;

import com.dornemex.shr.data.model.designtime.AbstractSource;
import com.dornemex.shr.dataset.model.ParamsItem;

import java.util.List;
import java.util.Map;

/**
 * 数据库数据源：连接信息、用户SQL
 */
public class DBSource extends AbstractSource {
    private DBType dbType;
    private String host;
    private int port;
    /** 数据库名，Oracle为服务名 */
    private String database;
    private String userName;
    /** Base64编码的密码 */
    private String password;
    private boolean isUserSql;
    private UserSQL userSql;
    private String permItemId;

    public DBType getDbType() {
        return dbType;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getDatabase() {
        return database;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public boolean isUserSql() {
        return isUserSql;
    }

    public UserSQL getUserSql() {
        return userSql;
    }

    public String getPermItemId() {
        return permItemId;
    }

    /**
     * JSON values are matched to constants by exact name, such as POSTGRESQL in the example
     * source.
     */
    public enum DBType {
        SQLSERVER, ORACLE, POSTGRESQL, DB2, DM, KINGBASE;

        /**
         * 平台的数据库类型编码
         */
        public static int getKTargetDbType(DBType dbType) {
            // Maps each type to an integer code: DB2 gives 1, ORACLE 2, SQLSERVER 3, POSTGRESQL 5
            // and DM 11. KINGBASE reaches the default and gets 12. A null dbType throws
            // NullPointerException at the switch.
            switch (dbType) {
                case DB2:
                    return 1;
                case ORACLE:
                    return 2;
                case SQLSERVER:
                    return 3;
                case POSTGRESQL:
                    return 5;
                case DM:
                    return 11;
                default:
                    return 12;
            }
        }
    }

    /**
     * 用户SQL，参数写作${name}
     */
    public static class UserSQL {
        /**
         * Maps a language code to a display name, such as en to Big orders.
         */
        private Map<String, String> name;
        private String number;
        /**
         * Kept as a string and compared with SQLType names; only SQL makes processUserSQL add the
         * KSQL_DIALECT prefix.
         */
        private String sqlType;
        /**
         * Query text with ${name} placeholders; each placeholder needs an entry with the same name
         * in params, or processUserSQL throws.
         */
        private String text;
        private List<ParamsItem> params;

        /**
         * Lets field-based JSON reading create an empty instance before it fills the fields.
         */
        private UserSQL() {
        }

        public UserSQL(Map<String, String> name, String number, String sqlType, String text, List<ParamsItem> params) {
            this.name = name;
            this.number = number;
            this.sqlType = sqlType;
            this.text = text;
            this.params = params;
        }

        public Map<String, String> getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public String getSqlType() {
            return sqlType;
        }

        public String getText() {
            return text;
        }

        public List<ParamsItem> getParams() {
            return params;
        }

        public enum SQLType {
            KSQL, SQL
        }
    }
}
