package com.ibm.ccd.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

/** Which page and request each thread serves. */
public class FuzaoThread {
    private static final Map<Thread, Object[]> PAGES = new ConcurrentHashMap<>();

    public static void registerJSP(String page, HttpServletRequest request) {
        PAGES.put(Thread.currentThread(), new Object[] { page, request });
    }

    public static void unregisterJSP(HttpServletRequest request) {
        PAGES.remove(Thread.currentThread());
    }

    /** The request the current thread serves, or null. */
    public static HttpServletRequest getCurrentRequest() {
        Object[] entry = PAGES.get(Thread.currentThread());
        return entry == null ? null : (HttpServletRequest) entry[1];
    }
}
