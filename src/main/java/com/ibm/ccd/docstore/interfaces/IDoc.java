package com.ibm.ccd.docstore.interfaces;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;

/** A document of the document store: named attributes and a text content. */
public interface IDoc {
    /** The value of the attribute, or null when the document does not have it. */
    String getAttribute(String name) throws SQLException;

    /** Streams the content into the writer. */
    void getContent(Writer out) throws IOException, SQLException;
}
