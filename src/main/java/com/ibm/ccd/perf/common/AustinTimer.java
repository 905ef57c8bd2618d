package com.ibm.ccd.perf.common;

/** Measures the milliseconds from its creation to stop(). */
public class AustinTimer {
    private final long start = System.currentTimeMillis();
    private long stop = -1;

    public void stop() {
        stop = System.currentTimeMillis();
    }

    public long getDiff() {
        return (stop < 0 ? System.currentTimeMillis() : stop) - start;
    }
}
