package com.ibm.ccd.common.enums.gen;

/** The types of selection; db is the type as the selection table holds it. */
public enum SelectionTypeEnum {
    DYNAMICSELECTION_ENUM("DYNAMIC");

    public final String db;

    SelectionTypeEnum(String db) {
        this.db = db;
    }
}
