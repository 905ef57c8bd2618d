package com.ibm.ccd.common.context;

import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.h2.jdbcx.JdbcConnectionPool;

import com.ibm.ccd.common.util.Configuration;
import com.ibm.ccd.common.util.Const;

/**
 * One JDBC connection per context while a page runs. Work done outside a transaction commits as
 * it goes; useTransaction() starts one that commit() or rollback() ends. Ending a transaction, or
 * cleanUp(), gives the connection back to the pool, and so does the end of the request that took it.
 */
public class DBContext implements Serializable {
    private static JdbcConnectionPool pool;
    /** The contexts that took a connection on this thread. */
    private static final ThreadLocal<List<DBContext>> TAKEN = ThreadLocal.withInitial(ArrayList::new);
    private transient Connection connection;

    static synchronized JdbcConnectionPool pool() {
        if (pool == null) {
            pool = JdbcConnectionPool.create(Configuration.getValue("db_url").replace("{TOP}", Const.TOP),
                    Configuration.getValue("db_user", "sa"), Configuration.getValue("db_password", ""));
        }
        return pool;
    }

    /** Runs the statements of schema.sql, each ended by a semicolon at the end of a line. */
    public static void applySchema() throws Exception {
        try (InputStream in = DBContext.class.getResourceAsStream("/schema.sql");
             Connection c = pool().getConnection(); Statement st = c.createStatement()) {
            for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";\\s*\n")) {
                if (!sql.replaceAll("(?m)^--.*$", "").isBlank()) {
                    st.execute(sql);
                }
            }
        }
    }

    public Connection getConnection() throws SQLException {
        if (connection == null) {
            connection = pool().getConnection();
            connection.setAutoCommit(true);
            TAKEN.get().add(this);
        }
        return connection;
    }

    public void useTransaction() {
        try {
            getConnection().setAutoCommit(false);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void commit() {
        end(true);
    }

    public void rollback() {
        end(false);
    }

    /** Ends what is open and gives the connection back; a later use takes one anew. */
    private void end(boolean commit) {
        if (connection != null) {
            try {
                if (!connection.getAutoCommit()) {
                    if (commit) connection.commit(); else connection.rollback();
                }
                connection.close();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            } finally {
                connection = null;
            }
        }
    }

    /** Rolls back what is left open and gives the connection back. */
    public void cleanUp() {
        try {
            end(false);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** At the end of a request: gives back the connections that its thread took and still holds. */
    public static void releaseTaken() {
        TAKEN.get().forEach(DBContext::cleanUp);
        TAKEN.remove();
    }
}
