package com.ibm.ccd.common.context;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.ibm.ccd.report.common.Report;
import com.ibm.ccd.report.interfaces.IReport;

/** Finds the reports of the rep_report table. */
public class ReportMgr {
    private final DBContext db;

    ReportMgr(DBContext db) {
        this.db = db;
    }

    /** The report with the id, or null when there is none. */
    public IReport getReportById(int id) throws SQLException {
        try (PreparedStatement ps = db.getConnection().prepareStatement("SELECT 1 FROM rep_report WHERE report_id = ?")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? new Report(db, id) : null;
            }
        }
    }
}
