/*
 * Single workflow cache shared across the process, holding up to 1000 entries, created at class
 * load and reached through getInstance.
 */
package com.ibm.ccd.common.cache;

/** The cache of workflows. */
public class WorkflowQueryCacheManager extends ObjectCache {
    private static final WorkflowQueryCacheManager INSTANCE = new WorkflowQueryCacheManager();

    private WorkflowQueryCacheManager() {
        super(1000);
    }

    public static WorkflowQueryCacheManager getInstance() {
        return INSTANCE;
    }
}
