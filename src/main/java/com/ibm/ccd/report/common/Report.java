/*
 * Report reads the document ids that rep_last_run_doc lists for one report id, in seq order, and
 * wraps each one as a Doc on the same database context.
 */
package com.ibm.ccd.report.common;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.ibm.ccd.common.context.DBContext;
import com.ibm.ccd.docstore.common.Doc;
import com.ibm.ccd.docstore.interfaces.IDoc;
import com.ibm.ccd.report.interfaces.IReport;

/** A report of the rep_report table; rep_last_run_doc lists the documents of its last run. */
public class Report implements IReport {
    private final DBContext db;
    private final int id;

    public Report(DBContext db, int id) {
        this.db = db;
        this.id = id;
    }

    public IDoc[] viewLastExecutedReport() throws SQLException {
        List<IDoc> docs = new ArrayList<>();
        // The connection belongs to the DBContext and is left open; only the statement and result
        // set are closed here.
        try (PreparedStatement ps = db.getConnection().prepareStatement(
                "SELECT doc_id FROM rep_last_run_doc WHERE report_id = ? ORDER BY seq")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    docs.add(new Doc(db, rs.getInt(1)));
                }
            }
        }
        // With no rows for the id the result is an empty array, never null.
        return docs.toArray(new IDoc[0]);
    }
}
