package com.ibm.ccd.docstore.common;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.ibm.ccd.common.context.DBContext;
import com.ibm.ccd.docstore.interfaces.IDoc;

/** A document of the doc_document table, read when asked for; its attributes are in doc_attribute. */
public class Doc implements IDoc {
    private final DBContext db;
    private final int id;

    public Doc(DBContext db, int id) {
        this.db = db;
        this.id = id;
    }

    public String getAttribute(String name) throws SQLException {
        try (PreparedStatement ps = db.getConnection().prepareStatement(
                "SELECT attr_value FROM doc_attribute WHERE doc_id = ? AND attr_name = ?")) {
            ps.setInt(1, id);
            ps.setString(2, name);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    public void getContent(Writer out) throws IOException, SQLException {
        try (PreparedStatement ps = db.getConnection().prepareStatement(
                "SELECT content FROM doc_document WHERE doc_id = ?")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    Reader in = rs.getCharacterStream(1);
                    if (in != null) {
                        try (in) {
                            in.transferTo(out);
                        }
                    }
                }
            }
        }
    }
}
