package com.ibm.ccd.element.interfaces;

/** A cache of objects with its figures. */
public interface ICache {
    void flushCache();

    int getCacheSize();

    int getCachedObjectCount();

    long getCacheHits();

    long getCacheRequests();

    /** The cached objects, newest last. */
    ICacheable[] getCachedObjects();
}
