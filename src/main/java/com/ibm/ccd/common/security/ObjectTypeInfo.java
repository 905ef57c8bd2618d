package com.ibm.ccd.common.security;

/** The types of object that access is checked on. */
public class ObjectTypeInfo {
    public static final String Selection = "Selection";

    public static String getObjectType(String type) {
        return type;
    }
}
