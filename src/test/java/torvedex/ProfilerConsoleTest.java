package torvedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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

    /** Enables the profiler with bin/wpcprof.sh, then runs each command of its page and reads the files written. */
    private void clickThrough(String type, String profiler, String label) throws Exception {
        ProcessBuilder script = new ProcessBuilder("bin/wpcprof.sh", "--enable", "--serviceType=" + type,
                "--profilerName=" + profiler, "--serviceName=t9000").inheritIO();
        script.environment().put("TOP", Const.TOP);
        assertEquals(0, script.start().waitFor());
        String page = MAIN + "?service_type=" + type + "&command=";
        String body = signIn(page).body();
        assertTrue(body.contains(":</b> " + label) && body.contains("<option value=\"" + type + "_t9000\" selected>"), body);
        assertTrue(body.contains("/images/profiler/stopped.gif\" alt=\"Stopped\"/></td>\n  \t</tr>"), body);
        for (String kind : new String[] {"cpu", "obj"}) {
            String what = kind.equals("cpu") ? "CPU profiling" : "Object allocation recording";
            assertTrue(get(page + "Start&rb_prof_type=" + kind).body().contains(what + " started for " + type + "_t9000."));
            body = get(page + "Start&rb_prof_type=" + kind).body();
            assertTrue(body.contains(what + " already started.") && body.contains("/images/profiler/started.gif\" alt=\"Started\""), body);
            Path file = snapshot("t9000_" + profiler + "_" + kind + ".txt");
            body = get(page + "Stop&rb_prof_type=" + kind + "&file=" + file.getFileName()).body();
            assertTrue(body.contains(what + " stopped for " + type + "_t9000. Snapshot written to " + file), body);
            assertTrue(Files.readString(file).contains(kind.equals("cpu") ? " ms CPU  \"" : " bytes  \""));
        }
        Path saved = snapshot("t9000_" + profiler + "_save.txt");
        assertTrue(get(page + "Save&cb_capture_heap=true&save_file=" + saved).body().contains("Snapshot saved."));
        assertTrue(Files.readString(saved).contains("Heap: init = "));
        Path memory = snapshot("t9000_" + profiler + "_memory.txt");
        assertTrue(get(page + "CaptureMem&file=" + memory).body().contains("Memory snapshot captured."));
        assertTrue(Files.readString(memory).contains("Heap: init = "));
    }

    private static Path snapshot(String name) throws Exception {
        Path file = Paths.get(Const.TOP, "tmp", name);
        Files.deleteIfExists(file);
        return file;
    }
}
