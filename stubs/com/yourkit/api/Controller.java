// Stand-in for a profiler agent's API, com.yourkit.api.Controller. The real agent is a program attached to a JVM,
// which cannot run here. This one keeps the profiling state of this JVM itself, from java.lang.management, and
// has only the members the profiler client calls. A snapshot is a small text file: CPU time and stack of each
// thread for CPU profiling, bytes allocated per thread for allocation recording, heap figures for memory.
package com.yourkit.api;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.ThreadInfo;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Controller {
    private static final Recording CPU = new Recording(true);
    private static final Recording ALLOCATION = new Recording(false);

    /** Attaches to the agent of this JVM. */
    public Controller() {
    }

    public boolean isCPUProfiling() {
        return CPU.on;
    }

    public boolean isAllocationRecording() {
        return ALLOCATION.on;
    }

    /** Starts CPU profiling afresh; mode is sampling, tracing or j2ee. */
    public void startCPUProfiling(String mode) {
        CPU.start(mode);
    }

    public void stopCPUProfiling() {
        CPU.stop();
    }

    /** Starts allocation recording afresh; mode is adaptive or all. */
    public void startAllocationRecording(String mode) {
        ALLOCATION.start(mode);
    }

    public void stopAllocationRecording() {
        ALLOCATION.stop();
    }

    /** Writes what CPU profiling and allocation recording have gathered, and the heap figures when asked; returns the path. */
    public String captureSnapshot(String path, boolean withHeap) throws IOException {
        try (PrintWriter w = open(path, "Snapshot")) {
            CPU.write(w);
            ALLOCATION.write(w);
            if (withHeap) {
                heap(w);
            }
        }
        return path;
    }

    /** Writes the heap figures; returns the path. */
    public String captureMemorySnapshot(String path) throws IOException {
        try (PrintWriter w = open(path, "Memory snapshot")) {
            heap(w);
        }
        return path;
    }

    private static PrintWriter open(String path, String title) throws IOException {
        PrintWriter w = new PrintWriter(new File(path), "UTF-8");
        w.println(title + " of " + ManagementFactory.getRuntimeMXBean().getName() + " taken " + new Date());
        return w;
    }

    private static void heap(PrintWriter w) {
        MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
        w.println("Heap: " + memory.getHeapMemoryUsage());
        w.println("Non-heap: " + memory.getNonHeapMemoryUsage());
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            w.println("  " + pool.getName() + ": " + pool.getUsage());
        }
        w.println("Loaded classes: " + ManagementFactory.getClassLoadingMXBean().getLoadedClassCount());
    }

    /** CPU nanoseconds or allocated bytes per thread, between start and stop. */
    private static final class Recording {
        private final boolean cpu;
        private boolean on;
        private String mode;
        private long started = -1, stopped;
        private Map<Long, Long> atStart = new HashMap<>(), gathered = new HashMap<>();

        Recording(boolean cpu) {
            this.cpu = cpu;
        }

        synchronized void start(String mode) {
            if (on) {
                throw new IllegalStateException("Already started");
            }
            this.mode = mode;
            on = true;
            started = System.currentTimeMillis();
            atStart = sample();
            gathered = new HashMap<>();
        }

        synchronized void stop() {
            if (!on) {
                throw new IllegalStateException("Not started");
            }
            gathered = sinceStart();
            on = false;
            stopped = System.currentTimeMillis();
        }

        private Map<Long, Long> sample() {
            com.sun.management.ThreadMXBean threads = (com.sun.management.ThreadMXBean) ManagementFactory.getThreadMXBean();
            Map<Long, Long> figures = new HashMap<>();
            for (long id : threads.getAllThreadIds()) {
                long figure = cpu ? threads.getThreadCpuTime(id) : threads.getThreadAllocatedBytes(id);
                if (figure >= 0) {
                    figures.put(id, figure);
                }
            }
            return figures;
        }

        private Map<Long, Long> sinceStart() {
            Map<Long, Long> figures = new HashMap<>();
            for (Map.Entry<Long, Long> e : sample().entrySet()) {
                figures.put(e.getKey(), e.getValue() - atStart.getOrDefault(e.getKey(), 0L));
            }
            return figures;
        }

        synchronized void write(PrintWriter w) {
            if (started < 0) {
                return;
            }
            Map<Long, Long> figures = on ? sinceStart() : gathered;
            long millis = (on ? System.currentTimeMillis() : stopped) - started;
            w.println();
            w.println((cpu ? "CPU profiling" : "Allocation recording") + " (" + mode + ", " + (on ? "running" : "stopped")
                    + "), " + millis + " ms from " + new Date(started));
            List<Map.Entry<Long, Long>> sorted = new ArrayList<>(figures.entrySet());
            sorted.sort(Map.Entry.comparingByValue(Comparator.reverseOrder()));
            for (Map.Entry<Long, Long> e : sorted) {
                if (e.getValue() <= 0) {
                    continue;
                }
                ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(e.getKey(), cpu ? 8 : 0);
                String name = info == null ? "thread " + e.getKey() : "\"" + info.getThreadName() + "\"";
                w.println(cpu ? e.getValue() / 1000000 + " ms CPU  " + name : e.getValue() + " bytes  " + name);
                if (cpu && info != null) {
                    for (StackTraceElement frame : info.getStackTrace()) {
                        w.println("    at " + frame);
                    }
                }
            }
        }
    }
}
