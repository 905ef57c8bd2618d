package com.ibm.ccd.element.common;

import com.ibm.ccd.common.cache.ObjectCache;

/** The cache of specs, loaded by the catalog manager. */
public class SpecLoader extends ObjectCache {
    private static final SpecLoader INSTANCE = new SpecLoader();

    private SpecLoader() {
        super(1000);
    }

    public static SpecLoader getInstance() {
        return INSTANCE;
    }
}
