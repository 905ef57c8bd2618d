package com.ibm.ccd.common.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import com.ibm.ccd.element.interfaces.ICache;
import com.ibm.ccd.element.interfaces.ICacheable;

/** A cache of up to a maximum number of objects by key; the least recently used goes first. */
public class ObjectCache implements ICache {
    private final int maxSize;
    private final LinkedHashMap<Object, ICacheable> objects;
    private long hits, requests;

    public ObjectCache(int maxSize) {
        this.maxSize = maxSize;
        objects = new LinkedHashMap<Object, ICacheable>(16, 0.75f, true) {
            protected boolean removeEldestEntry(Map.Entry<Object, ICacheable> eldest) {
                return size() > ObjectCache.this.maxSize;
            }
        };
    }

    /** The object cached under the key, loaded and kept when it is not there; null is not kept. */
    public synchronized <T extends ICacheable> T get(Object key, Supplier<T> loader) {
        requests++;
        ICacheable o = objects.get(key);
        if (o != null) {
            hits++;
            return (T) o;
        }
        T loaded = loader.get();
        if (loaded != null) {
            objects.put(key, loaded);
        }
        return loaded;
    }

    public synchronized void flushCache() {
        objects.clear();
    }

    public int getCacheSize() {
        return maxSize;
    }

    public synchronized int getCachedObjectCount() {
        return objects.size();
    }

    public synchronized long getCacheHits() {
        return hits;
    }

    public synchronized long getCacheRequests() {
        return requests;
    }

    public synchronized ICacheable[] getCachedObjects() {
        return objects.values().toArray(new ICacheable[0]);
    }
}
