/*
 * A single shared cache instance, built when the class loads; the private constructor leaves
 * getInstance as the only way to reach it.
 */
package com.ibm.ccd.element.common;

import com.ibm.ccd.common.cache.ObjectCache;

/** The cache of attribute collections. */
public class AttrGroupCache extends ObjectCache {
    private static final AttrGroupCache INSTANCE = new AttrGroupCache();

    private AttrGroupCache() {
        super(1000);
    }

    public static AttrGroupCache getInstance() {
        return INSTANCE;
    }
}
