// Stand-in for the host's kd.bos.db.DB: JDBC on the H2 database of kd.db.url, inside the thread's transaction when there is one.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import kd.bos.db.tx.TX;

public class DB {
    /** The DDL (and seed rows) run on first connection: the module's tables, then the stand-in's own. */
    private static final String[] SCRIPTS = {"/kwc_tables.sql", "/host_tables.sql"};
    private static String openedUrl;
    /** Held open so that an in-memory database lives as long as the process. */
    private static Connection keeper;

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return run(sql, params, ps -> ps.execute());
    }

    public static boolean execute(DBRoute route, SqlBuilder sql) {
        return execute(route, sql.getSql(), sql.getParams());
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return run(sql, new Object[0], ps -> {
            for (Object[] params : paramsList) {
                bind(ps, params);
                ps.addBatch();
            }
            return ps.executeBatch();
        });
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return run(sql, params, ps -> {
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        });
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return query(route, sql.getSql(), sql.getParams(), handler);
    }

    /** A new connection to the database of kd.db.url; the tables are created on the first one. */
    public static synchronized Connection open() throws SQLException {
        String url = System.getProperty("kd.db.url", "jdbc:h2:./data/kd");
        if (!url.equals(openedUrl)) {
            keeper = DriverManager.getConnection(url, "sa", "");
            try (Statement st = keeper.createStatement()) {
                for (String script : SCRIPTS) {
                    st.execute("runscript from 'classpath:" + script + "'");
                }
            }
            openedUrl = url;
        }
        return DriverManager.getConnection(url, "sa", "");
    }

    /** Closes the held connection, so that a file database is written out and closed before the process ends. */
    public static synchronized void close() throws SQLException {
        if (keeper != null) {
            keeper.close();
            keeper = null;
            openedUrl = null;
        }
    }

    private interface Work<T> {
        T apply(PreparedStatement ps) throws Exception;
    }

    private static <T> T run(String sql, Object[] params, Work<T> work) {
        Connection txConnection = TX.connection();
        try {
            Connection con = txConnection != null ? txConnection : open();
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                bind(ps, params);
                return work.apply(ps);
            } finally {
                if (txConnection == null) {
                    con.close();
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object value = params[i] instanceof SqlParameter ? ((SqlParameter) params[i]).getValue() : params[i];
            ps.setObject(i + 1, value);
        }
    }
}
