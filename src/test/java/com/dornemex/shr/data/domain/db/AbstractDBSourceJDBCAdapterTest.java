/*
 * Integration tests of AbstractDBSourceJDBCAdapter against a live PostgreSQL database whose
 * settings come from the PG* environment variables. A fixture table of 60 orders and a view over
 * it are created once. DBSource objects are built from JSON, so each test can vary the type and
 * the user SQL. The tests cover read-only and caller-supplied connections, driver lookup per type,
 * listing, previews of parameterised user SQL and their errors and row cap, and structure reading.
 */
package com.dornemex.shr.data.domain.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.ormapping.ORMappingDAO;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.shr.base.syssetting.SyssettinException;
import com.dornemex.shr.base.syssetting.json.JSONUtils;
import com.dornemex.shr.data.domain.service.IConnectionFactory;
import com.dornemex.shr.data.model.designtime.source.DBSource;
import com.dornemex.shr.data.model.runtime.Table;
import com.dornemex.shr.data.model.runtime.TableField;
import com.dornemex.shr.data.model.vo.AbstractNode;
import com.dornemex.shr.data.model.vo.FolderNode;
import com.dornemex.shr.data.model.vo.LeafNode;
import com.dornemex.shr.dataplatform.CustomSQLInfo;
import com.dornemex.shr.dataplatform.DataSetException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs against the PostgreSQL server that bin/with-postgres starts.
 */
public class AbstractDBSourceJDBCAdapterTest {
    /**
     * Shared by all tests; createTables sets its dbType to PostgreSQL before any test runs.
     */
    private static final Context CTX = new Context();

    @BeforeAll
    public static void createTables() throws Exception {
        CTX.put("dbType", "PostgreSQL");
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://" + env("PGHOST") + ":" + env("PGPORT") + "/" + env("PGDATABASE"),
                env("PGUSER"), env("PGPASSWORD")); Statement st = conn.createStatement()) {
            // cascade also drops the v_order left by an earlier run, so the setup can run again.
            st.execute("drop table if exists t_order cascade");
            st.execute("create table t_order (fid int primary key, fname varchar(20), famount numeric(10,2), fdate date)");
            // Rows 1 to 60 have fid i, fname "order" followed by i, famount i*10, and fdate i days
            // after a fixed start, so famount > 500 holds only for fids 51 to 60.
            st.execute("insert into t_order select i, 'order' || i, i * 10, date '2026-01-01' + i from generate_series(1, 60) i");
            st.execute("create view v_order as select fid, fname from t_order");
        }
    }

    private static String env(String name) {
        return System.getenv(name);
    }

    static DBSource source(String dbType, String more) throws BOSException {
        // Only the password is Base64-encoded in the JSON; the other settings are passed as read
        // from the environment.
        String password = Base64.getEncoder().encodeToString(env("PGPASSWORD").getBytes());
        // more is spliced in before the closing brace, so it must be empty or start with a comma.
        return (DBSource) JSONUtils.convertJsonToObject(CTX, "{\"name\":\"sales\",\"dbType\":\"" + dbType + "\",\"host\":\"" + env("PGHOST")
                + "\",\"port\":" + env("PGPORT") + ",\"database\":\"" + env("PGDATABASE") + "\",\"userName\":\"" + env("PGUSER")
                + "\",\"password\":\"" + password + "\"" + more + "}", DBSource.class);
    }

    static DBSource userSqlSource(String sql) throws BOSException {
        // sql goes into the JSON text as is, so it must contain no double quotes or backslashes;
        // the single parameter, min, has the value 500.
        return source("POSTGRESQL", ",\"isUserSql\":true,\"userSql\":{\"name\":{\"en\":\"Orders\"},\"number\":\"Q1\",\"sqlType\":\"SQL\",\"text\":\""
                + sql + "\",\"params\":[{\"paramName\":\"min\",\"dataType\":\"NUMBER\",\"value\":500}]}");
    }

    /**
     * A caller's factory that hands out the given connection.
     */
    static IConnectionFactory factory(final Connection connection) {
        // Every call hands out the same connection, and supportKSql reports true.
        return new IConnectionFactory() {
            public Connection createConnect() {
                return connection;
            }

            public boolean supportKSql() {
                return true;
            }
        };
    }

    @Test
    public void connectsReadOnlyThroughThePoolOrTheCallersFactory() throws Exception {
        AbstractDBSourceJDBCAdapter adapter = AbstractDBSourceJDBCAdapter.newInstance(source("POSTGRESQL", ""));
        // A pooled connection comes back read-only with auto-commit off.
        try (Connection conn = adapter.getConnection(source("POSTGRESQL", ""))) {
            assertTrue(conn.isReadOnly());
            assertFalse(conn.getAutoCommit());
        }
        final Connection own = DriverManager.getConnection("jdbc:postgresql://" + env("PGHOST") + ":" + env("PGPORT") + "/" + env("PGDATABASE"),
                env("PGUSER"), env("PGPASSWORD"));
        // Once a factory is set, getConnection accepts null and returns the factory's own
        // connection.
        adapter.setConnectionFactory(factory(own));
        assertSame(own, adapter.getConnection(null));
        assertTrue(adapter.isConnSupportKsql());
        own.close();
    }

    @Test
    public void everyDatabaseTypeHasADriverForItsUrl() throws Exception {
        // Every DBType must give a non-null result from checkerDataBaseParams for the same host
        // settings.
        for (DBSource.DBType type : DBSource.DBType.values()) {
            AbstractDBSourceJDBCAdapter adapter = AbstractDBSourceJDBCAdapter.newInstance(source(type.name(), ""));
            assertNotNull(adapter.checkerDataBaseParams(source(type.name(), "")), type.name());
        }
    }

    @Test
    public void listsTablesAndViews() throws Exception {
        DBSource source = source("POSTGRESQL", "");
        // The root folder is named after the source, "sales", and holds one leaf per table or
        // view.
        FolderNode root = (FolderNode) AbstractDBSourceJDBCAdapter.newInstance(source).getUsableEntities(CTX, source);
        assertEquals("sales", root.getName());
        List<String> children = new ArrayList<String>();
        for (AbstractNode node : root.getChildren()) {
            children.add(node.getName() + ":" + ((LeafNode) node).getType());
        }
        assertEquals("[t_order:table, v_order:view]", children.toString());
    }

    @Test
    public void previewsUserSqlWithItsParameters() throws Exception {
        DBSource source = userSqlSource("select fid, fname from t_order where famount > ${min} order by fid");
        List<Map<String, Object>> rows = AbstractDBSourceJDBCAdapter.newInstance(source).getCustomData(CTX, source);
        // Only fids 51 to 60 have famount above 500 (51 × 10 = 510), and ordering by fid puts 51
        // first.
        assertEquals(10, rows.size());
        assertEquals("{fid=51, fname=order51}", rows.get(0).toString());
    }

    @Test
    public void previewErrorsAndLimit() throws Exception {
        DBSource noSql = source("POSTGRESQL", ",\"isUserSql\":true");
        AbstractDBSourceJDBCAdapter adapter = AbstractDBSourceJDBCAdapter.newInstance(noSql);
        // Opened directly and then handed out by the factory, so the test can see whether the
        // adapter closes it.
        final Connection given = adapter.getConnectionImpl(noSql);
        adapter.setConnectionFactory(factory(given));
        // isUserSql with no userSql throws DataSetException, and the connection it was given is
        // still closed.
        assertThrows(DataSetException.class, () -> adapter.getCustomData(CTX, noSql));
        assertTrue(given.isClosed());
        adapter.setConnectionFactory(null);
        // With the factory cleared, a query on a PostgreSQL system table is refused by the privacy
        // check.
        assertThrows(SyssettinException.class, () -> adapter.getCustomData(CTX, userSqlSource("select datname from pg_database")));
        // A placeholder with no matching parameter, ${max}, throws DataSetException.
        assertThrows(DataSetException.class, () -> adapter.getCustomData(CTX, userSqlSource("select * from t_order where fid = ${max}")));
        // The preview is capped at 50 rows, although the table holds 60.
        assertEquals(50, adapter.getCustomData(CTX, userSqlSource("select * from t_order")).size());
    }

    @Test
    public void readsTableStructure() throws Exception {
        DBSource source = source("POSTGRESQL", "");
        Table table = AbstractDBSourceJDBCAdapter.newInstance(source).createDBTableCreator(source, "t_order").getTablePeer(CTX);
        assertEquals("t_order", table.getName());
        // Column types map to platform types: int to INT, varchar to STRING, numeric to NUMBER and
        // date to DATE.
        assertEquals("[fid:INT, fname:STRING, famount:NUMBER, fdate:DATE]", fields(table));
    }

    @Test
    public void readsUserSqlAndSavedCustomSqlStructure() throws Exception {
        DBSource source = userSqlSource("select fid, fdate from t_order where famount > ${min}");
        AbstractDBSourceJDBCAdapter adapter = AbstractDBSourceJDBCAdapter.newInstance(source);
        // For a user SQL source, the name and display name come from the userSql number and name,
        // not from the entity name "orders".
        Table table = adapter.createDBTableCreator(source, "orders").getTablePeer(CTX);
        assertEquals("Q1", table.getName());
        assertEquals("Orders", table.getDisplayName().get("en"));
        // The fields are those the user SQL selects, not the whole table.
        assertEquals("[fid:INT, fdate:DATE]", fields(table));

        // Saves a custom SQL record under id CSQL-1; its content is itself a JSON string, so its
        // quotes are escaped twice.
        ORMappingDAO.save(new ObjectUuidPK("CSQL-1"), JSONUtils.convertJsonToObject(CTX, "{\"id\":\"CSQL-1\",\"number\":\"C1\",\"name\":{\"en\":\"Names\"},"
                + "\"content\":\"{\\\"sql\\\":{\\\"text\\\":\\\"select fname from v_order where fid = ${id}\\\"},"
                + "\\\"params\\\":[{\\\"paramName\\\":\\\"id\\\",\\\"value\\\":1}]}\"}", CustomSQLInfo.class));
        // An entity name that is a saved custom SQL id yields that record's structure instead of
        // the user SQL's.
        table = adapter.createDBTableCreator(source, "CSQL-1").getTablePeer(CTX);
        assertEquals("C1", table.getName());
        assertEquals("Names", table.getDisplayName().get("en"));
        assertEquals("[fname:STRING]", fields(table));
    }

    private static String fields(Table table) {
        List<String> fields = new ArrayList<String>();
        for (TableField field : table.getFields()) {
            fields.add(field.getName() + ":" + field.getDataType());
        }
        return fields.toString();
    }
}
