package com.ibm.ccd.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The settings in TOP/etc/common.properties, read again when the file changes. */
public class Configuration {
    private static final File FILE = new File(Const.TOP + "etc/common.properties");
    private static Properties props = new Properties();
    private static long loaded = -1;

    private static synchronized Properties props() {
        long modified = FILE.lastModified();
        if (modified != loaded) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(FILE)) {
                p.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + FILE, e);
            }
            props = p;
            loaded = modified;
        }
        return props;
    }

    /** The value of the key, or null when it is not set. */
    public static String getValue(String key) {
        return props().getProperty(key);
    }

    public static String getValue(String key, String def) {
        return props().getProperty(key, def);
    }
}
