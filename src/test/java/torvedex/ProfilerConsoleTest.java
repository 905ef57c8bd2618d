/*
 * Drives the profiler console page: the tab bar and prompt, and the enable command for a service
 * type without profiling. For two profilers, it runs the start, stop, save and memory commands and
 * reads the snapshot files they write. Profiling is turned on per service by running the
 * bin/wpcprof.sh script before the page is used. A concurrency test uses separate sessions and
 * checks that each response shows its own request's selected service.
 */
package torvedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

import com.ibm.ccd.common.appsvr.PageTest;
import com.ibm.ccd.common.util.Const;

class ProfilerConsoleTest extends PageTest {
    private static final String MAIN = "/torvedex/wpc_profiler_main.jsp";

    @Test
    void showsTabsAndPrompt() throws Exception {
        String body = signIn(MAIN).body();
        assertTrue(body.contains("switchTab(\"admin\")") && body.contains("switchTab(\"appsvr\")"), body);
        assertTrue(body.contains("Select a service type from above."), body);
    }

    @Test
    void printsEnableCommandForTypeWithoutProfiling() throws Exception {
        // The scheduler type has no profiled service here, so the page prints the script command
        // that would enable one.
        String body = signIn(MAIN + "?service_type=scheduler").body();
        assertTrue(body.contains("Profiling is not enabled for this service type."), body);
        assertTrue(body.contains("wpcprof.sh --enable --serviceType=scheduler --profilerName="), body);
    }

    @Test
    void yourkitPageStartsStopsAndSaves() throws Exception {
        clickThrough("appsvr", "yourkit", "YOURKIT");
    }

    @Test
    void jprofilerPageStartsStopsAndSaves() throws Exception {
        clickThrough("workflow", "jprofiler", "JPROFILER");
    }

    @Test
    void concurrentRequestsEachShowTheirOwnService() throws Exception {
        // Each pair is a service type and a profiler name, and both services t9101 and t9102 are
        // enabled for each pair.
        for (String[] typeAndProfiler : new String[][] {{"admin", "yourkit"}, {"event", "jprofiler"}}) {
            List<Callable<String>> users = new ArrayList<>();
            for (String name : new String[] {"t9101", "t9102"}) {
                enable(typeAndProfiler[0], typeAndProfiler[1], name);
                String service = typeAndProfiler[0] + "_" + name;
                // A separate test instance signs in with its own session for each user.
                ProfilerConsoleTest user = new ProfilerConsoleTest();
                user.signIn(MAIN);
                users.add(() -> {
                    for (int i = 0; i < 100; i++) {
                        // Each user asks a hundred times for its own service. It returns the first
                        // page where that service is not the selected option, or null if every
                        // page had it selected.
                        String body = user.get(MAIN + "?service_type=" + typeAndProfiler[0] + "&service_name=" + service).body();
                        if (!body.contains("<option value=\"" + service + "\" selected>")) return body;
                    }
                    return null;
                });
            }
            // Both users run at once on two threads, and any non-null result is a page with the
            // wrong selection.
            for (Future<String> wrong : Executors.newFixedThreadPool(2).invokeAll(users)) {
                assertNull(wrong.get());
            }
        }
    }

    /** Enables the profiler for the service with bin/wpcprof.sh. */
    private static void enable(String type, String profiler, String name) throws Exception {
        // The command path is relative to the working directory, and TOP hands the script the
        // value of Const.TOP.
        ProcessBuilder script = new ProcessBuilder("bin/wpcprof.sh", "--enable", "--serviceType=" + type,
                "--profilerName=" + profiler, "--serviceName=" + name).inheritIO();
        script.environment().put("TOP", Const.TOP);
        // The test fails unless the script exits with 0.
        assertEquals(0, script.start().waitFor());
    }

    /** Enables the profiler, then runs each command of its page and reads the files written. */
    private void clickThrough(String type, String profiler, String label) throws Exception {
        enable(type, profiler, "t9000");
        // An empty command only renders the page for the service type.
        String page = MAIN + "?service_type=" + type + "&command=";
        String body = signIn(page).body();
        assertTrue(body.contains(":</b> " + label) && body.contains("<option value=\"" + type + "_t9000\" selected>"), body);
        // A freshly enabled service is shown in the stopped state.
        assertTrue(body.contains("/images/profiler/stopped.gif\" alt=\"Stopped\"/></td>\n  \t</tr>"), body);
        for (String kind : new String[] {"cpu", "obj"}) {
            String what = kind.equals("cpu") ? "CPU profiling" : "Object allocation recording";
            assertTrue(get(page + "Start&rb_prof_type=" + kind).body().contains(what + " started for " + type + "_t9000."));
            // A second Start of the same kind reports that it is already running and shows the
            // started icon.
            body = get(page + "Start&rb_prof_type=" + kind).body();
            assertTrue(body.contains(what + " already started.") && body.contains("/images/profiler/started.gif\" alt=\"Started\""), body);
            Path file = snapshot("t9000_" + profiler + "_" + kind + ".txt");
            // Stop gets only the file name, yet the message names the full path under TOP/tmp, and
            // the snapshot is read from there.
            body = get(page + "Stop&rb_prof_type=" + kind + "&file=" + file.getFileName()).body();
            assertTrue(body.contains(what + " stopped for " + type + "_t9000. Snapshot written to " + file), body);
            // CPU snapshots list times in ms, while allocation snapshots list bytes.
            assertTrue(Files.readString(file).contains(kind.equals("cpu") ? " ms CPU  \"" : " bytes  \""));
        }
        Path saved = snapshot("t9000_" + profiler + "_save.txt");
        // Save and CaptureMem are given full paths, and both files must contain heap figures.
        assertTrue(get(page + "Save&cb_capture_heap=true&save_file=" + saved).body().contains("Snapshot saved."));
        assertTrue(Files.readString(saved).contains("Heap: init = "));
        Path memory = snapshot("t9000_" + profiler + "_memory.txt");
        assertTrue(get(page + "CaptureMem&file=" + memory).body().contains("Memory snapshot captured."));
        assertTrue(Files.readString(memory).contains("Heap: init = "));
        // The save path goes below a regular file and ends in an encoded <b>x. The failure message
        // shows it HTML-escaped.
        body = get(page + "Save&save_file=" + Paths.get(Const.TOP, "etc/common.properties") + "/%3Cb%3Ex").body();
        assertTrue(body.contains("common.properties/&lt;b&gt;x (Not a directory)</font>"), body);
    }

    private static Path snapshot(String name) throws Exception {
        // Any old file is deleted first, so the reads above see only what this run wrote.
        Path file = Paths.get(Const.TOP, "tmp", name);
        Files.deleteIfExists(file);
        return file;
    }
}
