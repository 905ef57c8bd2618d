package com.ibm.ccd.common.context;

import java.io.Serializable;
import java.util.Locale;

/** The locale the session's pages are shown in. */
public class LocaleContext implements Serializable {
    private Locale locale = Locale.ENGLISH;

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /** Sets the locale from its lang_COUNTRY_variant form. */
    public void setLocale(String locale) {
        String[] parts = (locale + "__").split("_", -1);
        this.locale = new Locale(parts[0], parts[1], parts[2]);
    }
}
