/*
 * Maps names to session objects in a ConcurrentHashMap, so a null value or name throws
 * NullPointerException on put, and a null name does so on get.
 */
package com.ibm.ccd.common.context;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Objects kept for the session under a name. */
public class SessionContext implements Serializable {
    private final Map<String, Object> objects = new ConcurrentHashMap<>();

    public Object getFromSession(String key) {
        return objects.get(key);
    }

    public void putInSession(String key, Object value) {
        objects.put(key, value);
    }
}
