package com.ibm.ccd.common.gendb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.error.AustinException;

/** Runs SQL with parameters on the context's connection; a database error is an AustinException. */
public class GenQuery {

    /** The rows the query gives, each as its column values. */
    public static List<Object[]> rows(AustinContext ctx, String sql, Object... params) {
        try (PreparedStatement ps = prepare(ctx, sql, params); ResultSet rs = ps.executeQuery()) {
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new AustinException(e.getMessage(), e);
        }
    }

    /** Runs the statement; the number of rows it changed. */
    public static int update(AustinContext ctx, String sql, Object... params) {
        try (PreparedStatement ps = prepare(ctx, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new AustinException(e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(AustinContext ctx, String sql, Object... params) throws SQLException {
        PreparedStatement ps = ctx.getDBContext().getConnection().prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }
}
