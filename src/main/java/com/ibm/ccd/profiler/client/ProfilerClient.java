package com.ibm.ccd.profiler.client;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import com.ibm.ccd.common.util.Configuration;
import com.ibm.ccd.common.util.Const;
import com.ibm.ccd.profiler.ProfilerUtils;
import com.jprofiler.api.agent.Controller;

/**
 * Drives the agent of the profiler enabled for one service (bin/wpcprof.sh, ProfilerUtils): yourkit through
 * com.yourkit.api.Controller, jprofiler through com.jprofiler.api.agent.Controller. The calls take the pages'
 * parameters (FILE_NAME, LEVEL_OF_DETAIL, CAPTURE_HEAP, ALLOC_MODE, SAVE_ON_EXIT, RESET_CAPTURED_DATA).
 * A snapshot file name is used as given when absolute, else under TOP + tmp_dir; an empty one gets a new
 * name there. getParameter gives PROFILER_NAME, SERVICE_TYPE, SERVICE_NAME and "file", the last file written.
 */
public class ProfilerClient {
    private final Hashtable<String, String> parameters = new Hashtable<>();
    private final com.yourkit.api.Controller yourkit;

    /** Fails when the service has no profiler enabled or is not of this type. */
    public ProfilerClient(String serviceType, String serviceName) {
        String profiler = serviceName == null ? null : ProfilerUtils.settings().getProperty(serviceName);
        if (profiler == null || !serviceName.startsWith(serviceType + "_")) {
            throw new IllegalStateException("No profiler is enabled for service " + serviceName + " of type " + serviceType);
        }
        if (!profiler.equalsIgnoreCase("yourkit") && !profiler.equalsIgnoreCase("jprofiler")) {
            throw new IllegalStateException("Unknown profiler " + profiler + " for service " + serviceName);
        }
        yourkit = profiler.equalsIgnoreCase("yourkit") ? new com.yourkit.api.Controller() : null;
        parameters.put("PROFILER_NAME", profiler);
        parameters.put("SERVICE_TYPE", serviceType);
        parameters.put("SERVICE_NAME", serviceName);
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public String getCpuStatus() {
        return status(yourkit != null ? yourkit.isCPUProfiling() : Controller.isCPURecording());
    }

    public String getObjStatus() {
        return status(yourkit != null ? yourkit.isAllocationRecording() : Controller.isAllocRecording());
    }

    /** False when CPU profiling was already started. */
    public boolean startCPUProfiling(Hashtable<?, ?> params) {
        if (getCpuStatus().equals("started")) {
            return false;
        }
        if (yourkit != null) {
            yourkit.startCPUProfiling(value(params, "LEVEL_OF_DETAIL", "sampling"));
        } else {
            Controller.startCPURecording(flag(params, "RESET_CAPTURED_DATA"));
            saveOnExit(params, "cpu");
        }
        return true;
    }

    /** Stops CPU profiling and writes a snapshot; false when it was already stopped. */
    public boolean stopCPUProfiling(Hashtable<?, ?> params) throws IOException {
        if (getCpuStatus().equals("stopped")) {
            return false;
        }
        if (yourkit != null) {
            yourkit.stopCPUProfiling();
        } else {
            Controller.stopCPURecording();
        }
        saveSnapshot(params, "cpu");
        return true;
    }

    /** False when allocation recording was already started. */
    public boolean startObjectAllocationTracking(Hashtable<?, ?> params) {
        if (getObjStatus().equals("started")) {
            return false;
        }
        if (yourkit != null) {
            yourkit.startAllocationRecording(value(params, "ALLOC_MODE", "adaptive"));
        } else {
            Controller.startAllocRecording(flag(params, "RESET_CAPTURED_DATA"));
            saveOnExit(params, "obj");
        }
        return true;
    }

    /** Stops allocation recording and writes a snapshot; false when it was already stopped. */
    public boolean stopObjectAllocationTracking(Hashtable<?, ?> params) throws IOException {
        if (getObjStatus().equals("stopped")) {
            return false;
        }
        if (yourkit != null) {
            yourkit.stopAllocationRecording();
        } else {
            Controller.stopAllocRecording();
        }
        saveSnapshot(params, "obj");
        return true;
    }

    /** Writes what the profiler has gathered, with the heap figures when CAPTURE_HEAP is true. */
    public void saveSnapshot(Hashtable<?, ?> params) throws IOException {
        saveSnapshot(params, "snapshot");
    }

    /** Writes the heap figures. */
    public void captureMemorySnapshot(Hashtable<?, ?> params) throws IOException {
        File file = file(params, "memory");
        if (yourkit != null) {
            yourkit.captureMemorySnapshot(file.getPath());
        } else {
            Controller.triggerHeapDump();
            Controller.saveSnapshot(file);
        }
        parameters.put("file", file.getPath());
    }

    private void saveSnapshot(Hashtable<?, ?> params, String kind) throws IOException {
        File file = file(params, kind);
        if (yourkit != null) {
            yourkit.captureSnapshot(file.getPath(), flag(params, "CAPTURE_HEAP"));
        } else {
            if (flag(params, "CAPTURE_HEAP")) {
                Controller.triggerHeapDump();
            }
            Controller.saveSnapshot(file);
        }
        parameters.put("file", file.getPath());
    }

    private void saveOnExit(Hashtable<?, ?> params, String kind) {
        if (flag(params, "SAVE_ON_EXIT")) {
            Controller.saveSnapshotOnExit(file(params, kind));
        }
    }

    /** The snapshot file FILE_NAME names, its folder made; a new name when it is empty. */
    private File file(Hashtable<?, ?> params, String kind) {
        String name = value(params, "FILE_NAME",
                getParameter("SERVICE_NAME") + "_" + kind + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".txt");
        File file = new File(name);
        if (!file.isAbsolute()) {
            file = new File(Const.TOP + Configuration.getValue("tmp_dir", "tmp/"), name);
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        return file;
    }

    private static String status(boolean started) {
        return started ? "started" : "stopped";
    }

    /** The parameter, or def when it is missing or blank. */
    private static String value(Hashtable<?, ?> params, String key, String def) {
        Object v = params.get(key);
        return v == null || v.toString().trim().isEmpty() ? def : v.toString().trim();
    }

    private static boolean flag(Hashtable<?, ?> params, String key) {
        return "true".equals(params.get(key));
    }
}
