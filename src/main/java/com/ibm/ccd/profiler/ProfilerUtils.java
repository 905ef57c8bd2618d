package com.ibm.ccd.profiler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import com.ibm.ccd.common.util.Const;

/**
 * The services with profiling enabled: TOP/etc/profiler.properties, one line "service name=profiler name"
 * each, written by bin/wpcprof.sh. A service's name begins with its type and "_", e.g. appsvr_node1.
 */
public class ProfilerUtils {

    /** The profiler settings; empty when no service has profiling enabled. */
    public static Properties settings() {
        Properties p = new Properties();
        File file = new File(Const.TOP + "etc/profiler.properties");
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        return p;
    }

    /** The names, sorted, of the services of this type with profiling enabled; null when there are none. */
    public static String[] findProfilerEnabledSvcNamesByType(String serviceType) {
        List<String> names = new ArrayList<>();
        for (String name : settings().stringPropertyNames()) {
            if (name.startsWith(serviceType + "_")) {
                names.add(name);
            }
        }
        Collections.sort(names);
        return names.isEmpty() ? null : names.toArray(new String[0]);
    }
}
