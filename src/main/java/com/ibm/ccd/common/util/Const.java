package com.ibm.ccd.common.util;

/** Installation constants. */
public class Const {
    /** The install root, ending in "/": environment variable TOP, else the working directory. */
    public static final String TOP = withSlash(System.getenv("TOP") != null ? System.getenv("TOP") : System.getProperty("user.dir"));
    public static final String CHARSET_VALUE = "UTF-8";
    public static final String DEFAULT_LOCALE = "en_US";

    private static String withSlash(String dir) {
        return dir.endsWith("/") ? dir : dir + "/";
    }
}
