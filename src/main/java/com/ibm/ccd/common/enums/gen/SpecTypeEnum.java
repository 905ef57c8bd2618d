package com.ibm.ccd.common.enums.gen;

/** The types of spec; db is the type as the spec table holds it. */
public enum SpecTypeEnum {
    FILE_SPEC_ENUM("FILE_SPEC");

    public final String db;

    SpecTypeEnum(String db) {
        this.db = db;
    }
}
