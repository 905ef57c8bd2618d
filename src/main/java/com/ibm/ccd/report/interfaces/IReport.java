package com.ibm.ccd.report.interfaces;

import java.sql.SQLException;

import com.ibm.ccd.docstore.interfaces.IDoc;

/** A report. */
public interface IReport {
    /** The documents the last run produced, in order; empty when the report has not run. */
    IDoc[] viewLastExecutedReport() throws SQLException;
}
