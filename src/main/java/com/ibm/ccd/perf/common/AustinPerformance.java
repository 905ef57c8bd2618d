package com.ibm.ccd.perf.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Per page: how often it was served, and the total and longest server time. */
public class AustinPerformance {
    private static final Map<Integer, long[]> PAGES = new ConcurrentHashMap<>();

    public static void update(int page, long ms) {
        long[] figures = PAGES.computeIfAbsent(page, p -> new long[3]);
        synchronized (figures) {
            figures[0]++;
            figures[1] += ms;
            figures[2] = Math.max(figures[2], ms);
        }
    }
}
