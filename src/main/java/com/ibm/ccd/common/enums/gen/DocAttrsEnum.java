package com.ibm.ccd.common.enums.gen;

/** The attributes a document has; db is the attribute's name in the document store. */
public enum DocAttrsEnum {
    CHARSET_ENUM("CHARSET");

    public final String db;

    DocAttrsEnum(String db) {
        this.db = db;
    }
}
