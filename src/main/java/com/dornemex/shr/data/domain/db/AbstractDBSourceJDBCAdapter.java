/*
 * Builds read-only JDBC access to external databases described by a DBSource, with one subclass
 * per database type picked by newInstance. getConnection uses an injected IConnectionFactory when
 * one is set; otherwise getConnectionImpl checks the driver and URL, takes a pooled connection and
 * sets it read-only with auto-commit off. Queries are translated to the target dialect before they
 * run. Table structure is read by running a query that returns no rows and copying its
 * ResultSetMetaData into a Table, through one of two inner creators chosen by
 * createDBTableCreator.
 */
package com.dornemex.shr.data.domain.db;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.dao.query.server.PagingHelper;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.shr.base.syssetting.json.JSONUtils;
import com.dornemex.shr.base.syssetting.secrity.SecrityTableAndFieldCheckUtil;
import com.dornemex.shr.common.util.CloseUtil;
import com.dornemex.shr.common.util.StringUtils;
import com.dornemex.shr.data.domain.db.handler.LeafNodeHandler;
import com.dornemex.shr.data.domain.db.handler.MapHandler;
import com.dornemex.shr.data.domain.db.impl.DB2SourceJDBCAdapter;
import com.dornemex.shr.data.domain.db.impl.DMSourceJDBCAdapter;
import com.dornemex.shr.data.domain.db.impl.KingBaseSourceJDBCAdapter;
import com.dornemex.shr.data.domain.db.impl.OracleSourceJDBCAdapter;
import com.dornemex.shr.data.domain.db.impl.PostgreSQLSourceJDBCAdapter;
import com.dornemex.shr.data.domain.db.impl.SQLServerSourceJDBCAdapter;
import com.dornemex.shr.data.domain.db.query.DBQueryRunner;
import com.dornemex.shr.data.domain.service.IConnectionFactory;
import com.dornemex.shr.data.domain.service.JDBCConnectionPool;
import com.dornemex.shr.data.domain.util.SQLHelperUtils;
import com.dornemex.shr.data.model.designtime.AbstractSource;
import com.dornemex.shr.data.model.designtime.source.DBSource;
import com.dornemex.shr.data.model.runtime.Table;
import com.dornemex.shr.data.model.vo.AbstractNode;
import com.dornemex.shr.data.model.vo.FolderNode;
import com.dornemex.shr.data.model.vo.LeafNode;
import com.dornemex.shr.dataplatform.CustomSQLFactory;
import com.dornemex.shr.dataplatform.CustomSQLInfo;
import com.dornemex.shr.dataplatform.DataSetException;
import com.dornemex.shr.dataplatform.ICustomSQL;
import com.dornemex.shr.dataset.model.CustomSQLItem;
import com.dornemex.shr.dataset.service.util.SQLExcuteHelper;
import com.dornemex.shr.dataset.util.DataSetUtils;
import com.dornemex.shr.pageset.util.PageSetUtils;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 介绍创建数据库连接，获取用户表/视图，表结构的类，包括常用的数据库连接 JDBC方式进行操作链接达到数据库的表信息等内容
 *
 */
public abstract class AbstractDBSourceJDBCAdapter {
    /**
     * 设置登录超时时间(sec)。
     */
    protected static final int LOGIN_TIMEOUT = 10;

    public static final String KSQL_DIALECT = "/*dialect*/";

    public static final String KSQL_SHR = "/*shr*/";

    /**
     * 获取连接的工厂类，可以不初始化，如果获取不到，则获取JDBC驱动方式的默认连接
     */
    private IConnectionFactory connectionFactory;

    static {
        // The login timeout is global to DriverManager, so once this class loads it applies to
        // every DriverManager connection in the JVM, not only to those opened here.
        DriverManager.setLoginTimeout(LOGIN_TIMEOUT);
    }

    private static Logger logger = Logger.getLogger(AbstractDBSourceJDBCAdapter.class);

    /**
     * 实现创建连接，根据数据库的类型，实例化连接，并抛出异常
     **/
    public static AbstractDBSourceJDBCAdapter newInstance(AbstractSource source) throws BOSException {
        // The cast throws ClassCastException for any source that is not a DBSource, before the
        // type is examined.
        DBSource dataBase = (DBSource) source;
        DBSource.DBType dbType = dataBase.getDbType();
        AbstractDBSourceJDBCAdapter dbSourceJDBCAdapter = null;
        // Switching on a null dbType throws NullPointerException; any enum value not listed falls
        // to default.
        switch (dbType) {
            case SQLSERVER:
                dbSourceJDBCAdapter = SQLServerSourceJDBCAdapter.newInstance();
                break;
            case ORACLE:
                dbSourceJDBCAdapter = OracleSourceJDBCAdapter.newInstance();
                break;
            case POSTGRESQL:
                dbSourceJDBCAdapter = PostgreSQLSourceJDBCAdapter.newInstance();
                break;
            case DB2:
                dbSourceJDBCAdapter = DB2SourceJDBCAdapter.newInstance();
                break;
            case DM:
                dbSourceJDBCAdapter = DMSourceJDBCAdapter.newInstance();
                break;
            case KINGBASE:
                dbSourceJDBCAdapter = KingBaseSourceJDBCAdapter.newInstance();
                break;
            // Unlisted types leave the adapter null, so they end in the BOSException below rather
            // than returning null.
            default:
                break;
        }
        if (dbSourceJDBCAdapter == null) {
            throw new BOSException("unsupport DBType:" + dbType);
        }
        return dbSourceJDBCAdapter;
    }

    /**
     * 设置连接工产类的方式
     *
     */
    public final void setConnectionFactory(IConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    /**
     * 获取连接工厂类
     *
     */
    public final IConnectionFactory getConnectionFactory() {
        return connectionFactory;
    }

    /**
     * 根据数据库的实例化对象获取可用的连接
     **/
    public Connection getConnectionImpl(DBSource dataBase) throws BOSException {
        // 检测配置参数，并获取JDBCModel
        JDBCConnectionPool.JDBCModel jdbcModel = checkerDataBaseParams(dataBase);
        Connection connection = null;
        try {
            // 从连接池中获取连接
            connection = JDBCConnectionPool.getConnectionFromPool(jdbcModel);
        } catch (Exception e) {
            // Any pool failure, checked or unchecked, is rethrown as BOSException with the cause
            // kept.
            throw new BOSException(e);
        }
        try {
            setConnectionAttribute(dataBase, connection);
        } catch (SQLException e) {
            // The connection is closed before rethrowing so a connection whose attributes could
            // not be set is not handed out or leaked.
            CloseUtil.close(connection);
            throw new BOSException(e);
        }
        return connection;
    }

    /**
     * 获取所有自定义数据
     */
    public List<Map<String, Object>> getCustomData(Context ctx, DBSource source) throws BOSException, EASBizException {
        // Starts empty so the catch block can still log something if the failure happens before
        // the SQL is built.
        String sql = "";
        DBQueryRunner queryRunner = null;
        Connection connection = null;
        try {
            // Goes through getConnection, so an injected factory wins over the pool.
            connection = this.getConnection(source);
            queryRunner = new DBQueryRunner(connection);
            // 获取用户SQL
            DBSource.UserSQL userSQL = source.getUserSql();
            // A missing user SQL fails with DataSetException; it is not a SQLException, so it
            // passes the catch below unlogged, while finally still closes the connection.
            if (userSQL == null) {
                throw new DataSetException(DataSetException.PARAMS_EXCEPTION,
                        new Object[]{"userSQL is null"});
            }
            SQLHelperUtils.RuntimeUserSQL runtimeUserSQL = SQLHelperUtils.processUserSQL(ctx, userSQL, source.getPermItemId());
            sql = runtimeUserSQL.getSQL();
            // The resolved SQL is checked against table and field security rules before it is
            // paged or run.
            SecrityTableAndFieldCheckUtil.checkPrivateInSQL(ctx, sql);
            Object[] params = runtimeUserSQL.getParam().toArray();
            PagingHelper helper = new PagingHelper();
            // PagingHelper wraps the SQL with bounds 0 and 50; its own paging parameters from
            // getParamData are passed alongside the user parameters in the query call.
            sql = helper.getPagingSqlNoOptmize(ctx, sql, 0, 50);
            if (logger.isDebugEnabled()) {
                logger.debug(sql);
            }
            // MapHandler turns each row into a map of column name to value.
            return (List<Map<String, Object>>) queryRunner.query(sql, new MapHandler(), helper.getParamData(), params);
        } catch (SQLException e) {
            logger.error(sql);
            throw new BOSException(e.getMessage(), e);
        } finally {
            CloseUtil.close(connection);
        }
    }

    /**
     * Subclasses build the tree of entities the source exposes, typically by calling
     * queryTableLeafNodes or queryLeafNodes with a catalog query for their database.
     */
    public abstract AbstractNode getUsableEntities(Context ctx, AbstractSource source) throws BOSException, EASBizException;

    /**
     * Fixes the leaf type to "table" so subclasses only supply the catalog query and its
     * parameters.
     */
    protected final void queryTableLeafNodes(Context ctx, FolderNode root, DBSource dataBase, final String tableQuerySql, Object[] params) throws BOSException, EASBizException {
        queryLeafNodes(ctx, root, dataBase, tableQuerySql, params,
                "table");
    }

    protected void queryLeafNodes(Context ctx, FolderNode root, DBSource dataBase, String tableQuerySql, Object[] params, final String leafNodeType) throws BOSException, EASBizException {
        try {
            // Unlike getTable, the dialect translation here uses the request context instead of
            // the source's database type.
            tableQuerySql = SQLExcuteHelper.getTranslateDialectSQL(ctx, tableQuerySql);
            DBQueryRunner queryRunner = new DBQueryRunner(this.getConnection(dataBase));
            // No paging data is passed here, so every row the catalog query returns becomes a
            // leaf.
            List<LeafNode> nodeList = (List<LeafNode>) queryRunner.query(tableQuerySql, new LeafNodeHandler(leafNodeType), null, params);
            // Leaves are added in the order the query returns them.
            for (LeafNode leafNode : nodeList) {
                root.addChild(leafNode);
            }
        } catch (SQLException e) {
            throw new BOSException(e);
        }
    }

    /**
     * 获取JDBC连接的URL
     * - dataBase  实例化数据库对象链接
     **/
    protected abstract String getJDBCUrl(DBSource dataBase) throws BOSException;

    /**
     * Must name the driver that accepts the URL from getJDBCUrl, because checkerDataBaseParams
     * loads this class and then looks up a driver for that URL.
     */
    protected abstract String getDriverClassName();

    /**
     * 检测数据库对象的参数情况，驱动不可用时抛出异常
     * 针对数据库对象获取的属性，进行转换成JDBCModel，主要 用户，密码，url，驱动等
     * - dataBase 数据库对象
     */
    protected JDBCConnectionPool.JDBCModel checkerDataBaseParams(DBSource dataBase) throws BOSException {
        String connectUrl = getJDBCUrl(dataBase);
        String driverClassName = getDriverClassName();
        try {
            // Check the driver
            Class.forName(driverClassName);
            // getDriver throws SQLException when no registered driver accepts the URL, which is
            // wrapped below.
            Driver driver = DriverManager.getDriver(connectUrl);
            if (driver == null) {
                throw new BOSException(driverClassName);
            }
        } catch (ClassNotFoundException e) {
            throw new BOSException(e);
        } catch (SQLException e1) {
            throw new BOSException(e1);
        }
        // The stored password is Base64 encoded and is decoded only here, just before building the
        // pool model.
        String password = StringUtils.decodeBase64ToString(dataBase.getPassword());
        return new JDBCConnectionPool.JDBCModel(driverClassName, connectUrl,
                dataBase.getUserName(), password);
    }

    /**
     * 设置连接数据库状态的只读状态，关闭自动提交，这样不能更新数据
     */
    protected void setConnectionAttribute(DBSource dataBase, Connection connection) throws SQLException {
        // Both settings apply only to pooled connections from getConnectionImpl; connections from
        // an injected factory skip this method.
        connection.setReadOnly(true);
        connection.setAutoCommit(false);
    }

    /**
     * 判断当前的连接，是否支持ksql
     *
     * @return 返回true支持ksql，false不支持
     */
    public boolean isConnSupportKsql() {
        // Without a factory this is always false, so pooled JDBC connections are treated as not
        // supporting KSQL.
        if (connectionFactory != null && connectionFactory.supportKSql()) {
            return true;
        }
        return false;
    }

    /**
     * 获取JDBC连接，优先从连接工厂获取，否则从连接池获取
     */
    public final Connection getConnection(DBSource dataBase) throws BOSException {
        // A factory connection bypasses checkerDataBaseParams and setConnectionAttribute, so it is
        // returned as the factory made it.
        if (connectionFactory != null) {
            return connectionFactory.createConnect();
        }
        return getConnectionImpl(dataBase);
    }

    /**
     * 对数据库的表的名称进行处理，默认是原串
     * @param tableName 表名
     * @return 处理后的包装字符串
     */
    public String wrapTableAssociateName(DBSource dbSource, String tableName){
        // Subclasses may override this to qualify or rewrite the name; GeneralDBTableCreator puts
        // the result between the left and right delimiters.
        return tableName;
    }

    /**
     * 获取分割符左边需要加的字符串
     */
    public String getLeftDelimiter(){
        // With both delimiter defaults empty, associateName T_X gives "select * from T_X where
        // 1=0".
        return "";
    }

    /**
     * 获取分割符右边需要加的字符串
     */
    public String getRightDelimiter(){
        return "";
    }

    /**
     * 生成创建用户自助表
     * - dbSource 数据库对象，针对包含sql语句，或者表的结构
     */
    public AbstractDBTableCreator createDBTableCreator(DBSource dbSource, String associateName) {
        // A source backed by user SQL reads structure from that SQL; any other source reads it
        // from the named table.
        if (dbSource.isUserSql()) {
            return new UserSqlDBTableCreator(dbSource, associateName);
        } else {
            return new GeneralDBTableCreator(dbSource, associateName);
        }
    }

    protected Table getTable(Connection conn, Table table, String sql, DBSource.DBType dbType) throws SQLException, BOSException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The SQL is translated to the dialect of the source's own database type, not the
            // context's.
            sql = SQLExcuteHelper.getTranslateDialectSQL(DBSource.DBType.getKTargetDbType(dbType), sql);
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            ResultSetMetaData resultSetMetaData = rs.getMetaData();
            // Only metadata is read; no rows are fetched from the result set.
            AbstractDBTableCreator.addTablePeerFields(table, resultSetMetaData);
        } finally {
            // Statement and result set are closed here, but the connection belongs to the caller.
            CloseUtil.close(ps, rs);
        }
        return table;
    }

    protected Table getTable(Connection conn, Table table, DBSource.DBType dbType,
                             DBSource.UserSQL.SQLType sqlType, SQLHelperUtils.RuntimeUserSQL runtimeUserSQL) throws SQLException, BOSException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = runtimeUserSQL.getSQL();
        List<Object> params = runtimeUserSQL.getParam();
        try {
            sql = SQLExcuteHelper.getTranslateDialectSQL(DBSource.DBType.getKTargetDbType(dbType), sql);
            ps = conn.prepareStatement(sql);
            // The runtime parameters must be bound before executing, because the user SQL can
            // contain placeholders.
            setParams(ps, params);
            rs = ps.executeQuery();
            ResultSetMetaData resultSetMetaData = rs.getMetaData();
            AbstractDBTableCreator.addTablePeerFields(table, resultSetMetaData);
        } finally {
            CloseUtil.close(ps, rs);
        }
        return table;
    }

    protected void setParams(PreparedStatement ps, List<Object> params)
            throws SQLException {
        // JDBC parameters are 1-based, so list index 0 binds placeholder 1; an empty list binds
        // nothing.
        int size = params.size();
        for (int idx = 0; idx < size; idx++) {
            Object param = params.get(idx);
            SQLHelperUtils.setParams(ps, idx + 1, param);
        }
    }


    /**
     * 常规创建数据库表的创建
     */
    private class GeneralDBTableCreator extends AbstractDBTableCreator {
        /**
         * Fills the fields inherited from AbstractDBTableCreator that getTablePeer reads.
         */
        public GeneralDBTableCreator(DBSource dbSource, String associateName) {
            this.dbSource = dbSource;
            this.associateName = associateName;
        }

        @Override
        public Table getTablePeer(Context ctx) throws BOSException {
            Connection conn = null;
            String sql = "";
            try {
                conn = getConnection(dbSource);
                // The condition 1=0 returns no rows, yet the result still carries full column
                // metadata, which is all getTable needs.
                sql = String.format("select * from %s where 1=0",
                        getLeftDelimiter()+wrapTableAssociateName(dbSource,associateName)+getRightDelimiter());
                if (logger.isDebugEnabled()) {
                    logger.debug(sql);
                }
                Table table = new Table();
                // The table takes the association name as given, not the delimited or wrapped
                // form.
                table.setName(associateName);
                return getTable(conn, table, sql, dbSource.getDbType());
            } catch (SQLException e) {
                logger.error(sql);
                throw new BOSException(e.getMessage(), e);
            }catch (Exception e) {
                throw new BOSException(e.getMessage(), e);
            }finally {
                CloseUtil.close(conn);
            }
        }
    }

    /**
     * Reads the columns of a user SQL query, either the source's own or a stored custom SQL chosen
     * by associateName.
     */
    private  class UserSqlDBTableCreator extends AbstractDBTableCreator {

        public UserSqlDBTableCreator(DBSource dbSource, String associateName) {
            this.dbSource = dbSource;
            this.associateName = associateName;
        }

        @Override
        public Table getTablePeer(Context ctx) throws BOSException {
            Connection conn = null;
            DBSource.UserSQL userSQL = null;
            CustomSQLInfo sqlInfo = null;
            CustomSQLItem customSQLItem = null;
            String sql = "";
            try {
                conn = getConnection(dbSource);

                userSQL = dbSource.getUserSql();

                ICustomSQL iCustomSQL = CustomSQLFactory.getLocalInstance(ctx);
                // When associateName is a valid custom SQL id, the stored custom SQL replaces the
                // source's user SQL.
                if (PageSetUtils.isVaild(associateName, iCustomSQL)) {
                    sqlInfo = iCustomSQL.getCustomSQLInfo(new ObjectUuidPK(associateName));
                    // The stored content is JSON holding the SQL text and its parameters.
                    customSQLItem = (CustomSQLItem) JSONUtils.convertJsonToObject(ctx, sqlInfo.getContent(), CustomSQLItem.class);
                    // The SQL type string becomes KSQL or SQL from the stored flag, which valueOf
                    // later turns back into the enum.
                    userSQL = new DBSource.UserSQL(getName(sqlInfo), sqlInfo.getNumber(),
                            sqlInfo.isIsKSQL() ? DBSource.UserSQL.SQLType.KSQL.name() : DBSource.UserSQL.SQLType.SQL.name(),
                            customSQLItem.getSql().getText(), customSQLItem.getParams());
                }

                // Checked after the custom SQL lookup, so this fails only when neither the source
                // nor a stored custom SQL supplies one.
                if (userSQL == null) {
                    throw new DataSetException(DataSetException.PARAMS_EXCEPTION,
                            new Object[]{"userSQL is null"});
                }
                SQLHelperUtils.RuntimeUserSQL runtimeUserSQL = SQLHelperUtils.processUserSQL(ctx, userSQL, dbSource.getPermItemId());
                // Wrapping the SQL as a subquery aliased t lets any SELECT be probed for columns
                // without fetching rows.
                sql = String.format("select * from ( %s ) t where 1=0", runtimeUserSQL.getSQL());

                if (logger.isDebugEnabled()) {
                    logger.debug(sql);
                }

                Table table = new Table();
                // Name comes from the user SQL number and display name from its name, so these
                // follow the custom SQL when it replaced the source's.
                table.setName(userSQL.getNumber());
                table.setDisplayName(userSQL.getName());
                table.setSource(dbSource.getName());
                // Stays null when the source's own user SQL was used.
                table.setCustomSQLItem(customSQLItem);
                // valueOf throws IllegalArgumentException for an unknown type string, which the
                // generic catch wraps as BOSException.
                return getTable(conn, table, dbSource.getDbType(),
                        DBSource.UserSQL.SQLType.valueOf(userSQL.getSqlType()), runtimeUserSQL);
            } catch (SQLException e) {
                logger.error(sql);
                throw new BOSException(e.getMessage(), e);
            }catch (Exception e) {
                throw new BOSException(e.getMessage(), e);
            }finally {
                CloseUtil.close(conn);
            }
        }
    /**
     * Maps each supported language code to the custom SQL's name for a Locale built from that
     * code; a repeated code keeps the last value.
     */
    private Map<String,String> getName(CustomSQLInfo info){
        Map<String,String> map = new HashMap<>();
        List<String> languages = DataSetUtils.getSupportLangue();
        for (int i=0;i<languages.size();i++){
            map.put(languages.get(i),info.getName(new Locale(languages.get(i))));
        }
        return map;
    }
    }
}
