// Stand-in for a profiler agent's API, com.jprofiler.api.agent.Controller. The real agent is a program attached to
// a JVM, which cannot run here. This one keeps the profiling state of this JVM itself, from java.lang.management,
// and has only the members the profiler client calls. A snapshot is a small text file: CPU time and stack of each
// thread for CPU recording, bytes allocated per thread for allocation recording, and the last heap dump's figures.
package com.jprofiler.api.agent;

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
    private static String heapDump;
    private static File onExit;

    public static boolean isCPURecording() {
        return CPU.on;
    }

    public static boolean isAllocRecording() {
        return ALLOCATION.on;
    }

    /** Starts CPU recording; reset drops what earlier recordings gathered, else this one adds to it. */
    public static void startCPURecording(boolean reset) {
        CPU.start(reset);
    }

    public static void stopCPURecording() {
        CPU.stop();
    }

    public static void startAllocRecording(boolean reset) {
        ALLOCATION.start(reset);
    }

    public static void stopAllocRecording() {
        ALLOCATION.stop();
    }

    /** Takes the heap figures that the next snapshots hold. */
    public static synchronized void triggerHeapDump() {
        StringBuilder b = new StringBuilder("Heap dump taken " + new Date() + "\n");
        MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
        b.append("Heap: ").append(memory.getHeapMemoryUsage()).append('\n');
        b.append("Non-heap: ").append(memory.getNonHeapMemoryUsage()).append('\n');
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            b.append("  ").append(pool.getName()).append(": ").append(pool.getUsage()).append('\n');
        }
        b.append("Loaded classes: ").append(ManagementFactory.getClassLoadingMXBean().getLoadedClassCount());
        heapDump = b.toString();
    }

    /** Writes what the recordings gathered and the last heap dump to the file. */
    public static synchronized void saveSnapshot(File file) throws IOException {
        try (PrintWriter w = new PrintWriter(file, "UTF-8")) {
            w.println("Snapshot of " + ManagementFactory.getRuntimeMXBean().getName() + " taken " + new Date());
            CPU.write(w);
            ALLOCATION.write(w);
            if (heapDump != null) {
                w.println();
                w.println(heapDump);
            }
        }
    }

    /** Saves a snapshot to the file when this JVM exits. */
    public static synchronized void saveSnapshotOnExit(File file) {
        if (onExit == null) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    saveSnapshot(onExit);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }));
        }
        onExit = file;
    }

    /** CPU nanoseconds or allocated bytes per thread, gathered over the recordings since the last reset. */
    private static final class Recording {
        private final boolean cpu;
        private boolean on;
        private long millis, started = -1;
        private Map<Long, Long> atStart = new HashMap<>(), gathered = new HashMap<>();

        Recording(boolean cpu) {
            this.cpu = cpu;
        }

        synchronized void start(boolean reset) {
            if (on) {
                return;
            }
            if (reset) {
                gathered = new HashMap<>();
                millis = 0;
            }
            on = true;
            started = System.currentTimeMillis();
            atStart = sample();
        }

        synchronized void stop() {
            if (!on) {
                return;
            }
            gathered = total();
            millis += System.currentTimeMillis() - started;
            on = false;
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

        /** What was gathered, plus what the running recording has added. */
        private Map<Long, Long> total() {
            Map<Long, Long> figures = new HashMap<>(gathered);
            if (on) {
                for (Map.Entry<Long, Long> e : sample().entrySet()) {
                    figures.merge(e.getKey(), e.getValue() - atStart.getOrDefault(e.getKey(), 0L), Long::sum);
                }
            }
            return figures;
        }

        synchronized void write(PrintWriter w) {
            if (started < 0) {
                return;
            }
            long recorded = millis + (on ? System.currentTimeMillis() - started : 0);
            w.println();
            w.println((cpu ? "CPU recording" : "Allocation recording") + " (" + (on ? "running" : "stopped") + "), "
                    + recorded + " ms recorded");
            List<Map.Entry<Long, Long>> sorted = new ArrayList<>(total().entrySet());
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
