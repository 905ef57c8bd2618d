/*
 * One cache is shared by the whole process: the private constructor leaves INSTANCE, built when
 * the class loads, as the only instance.
 */
package com.ibm.ccd.common.interpreter.engine;

import com.ibm.ccd.common.cache.ObjectCache;

/** The cache of compiled scripts. */
public class ScriptCache extends ObjectCache {
    private static final ScriptCache INSTANCE = new ScriptCache();

    private ScriptCache() {
        super(1000);
    }

    public static ScriptCache getInstance() {
        return INSTANCE;
    }
}
