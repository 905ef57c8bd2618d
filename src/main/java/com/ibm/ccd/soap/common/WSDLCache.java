/*
 * Keeps a single cache object, made at class load; callers reach it only through getInstance,
 * since the constructor is private.
 */
package com.ibm.ccd.soap.common;

import com.ibm.ccd.common.cache.ObjectCache;

/** The cache of web service descriptions. */
public class WSDLCache extends ObjectCache {
    private static final WSDLCache INSTANCE = new WSDLCache();

    private WSDLCache() {
        super(1000);
    }

    public static WSDLCache getInstance() {
        return INSTANCE;
    }
}
