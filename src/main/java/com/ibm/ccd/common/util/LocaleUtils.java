package com.ibm.ccd.common.util;

import java.util.Locale;

/** Locale matching against the message bundles that exist. */
public class LocaleUtils {
    static final String BUNDLE = "com.ibm.ccd.common.locale.messages";

    /**
     * The closest locale for which a message bundle exists: language, country and variant, then
     * language and country, then the language alone; the base bundle is English. Null when none.
     */
    public static Locale getClosestMatchingLocaleForUserInterfaceDisplay(String lang, String country, String variant) {
        Locale[] tries = { new Locale(lang, country, variant), new Locale(lang, country), new Locale(lang) };
        for (Locale l : tries) {
            if (l.toString().equals("en") || hasBundle(l)) {
                return l;
            }
        }
        return null;
    }

    private static boolean hasBundle(Locale l) {
        return !l.toString().isEmpty() && LocaleUtils.class.getClassLoader().getResource(BUNDLE.replace('.', '/') + "_" + l + ".properties") != null;
    }

    /** Arabic and Hebrew are written right to left. */
    public static boolean isBidiRegion(Locale l) {
        String lang = l == null ? "" : l.getLanguage();
        return lang.equals("ar") || lang.equals("he") || lang.equals("iw");
    }
}
