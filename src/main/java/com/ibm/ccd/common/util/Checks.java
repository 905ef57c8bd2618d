package com.ibm.ccd.common.util;

/** Reads the ids that requests carry. A missing id is -1, not an error. */
public class Checks {
    public static int checkReportInstanceId(String value) {
        return checkId(value);
    }

    public static int checkCatalogId(String value) {
        return checkId(value);
    }

    public static int checkSelectionId(String value) {
        return checkId(value);
    }

    private static int checkId(String value) {
        return value == null || value.trim().length() == 0 ? -1 : Integer.parseInt(value.trim());
    }
}
