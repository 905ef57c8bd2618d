package com.ibm.ccd.common.enums.gen;

/** The settings a user has. */
public enum UserSettingEnum {
    LOCALE_ENUM("LOCALE");

    public final String db;

    UserSettingEnum(String db) {
        this.db = db;
    }
}
