/*
 * Writes one page-visit row per call on the context's connection directly, not through GenQuery,
 * so a SQL error reaches the caller as a SQLException.
 */
package com.ibm.ccd.common.gendb;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import com.ibm.ccd.common.context.AustinContext;

/** The table sec_log_useractivity. */
public class GenSecLogUseractivityTable {
    public static void insert(AustinContext ctx, GenSecLogUseractivity row) throws SQLException {
        try (PreparedStatement ps = ctx.getDBContext().getConnection().prepareStatement(
                "INSERT INTO sec_log_useractivity (user_id, company_id, page_id, visited) VALUES (?, ?, ?, ?)")) {
            ps.setInt(1, row.userId);
            ps.setInt(2, row.companyId);
            ps.setInt(3, row.pageId);
            // The visit date becomes a SQL timestamp to the millisecond; a null date fails here,
            // before anything is written.
            ps.setTimestamp(4, new Timestamp(row.visited.getTime()));
            ps.executeUpdate();
        }
    }
}
