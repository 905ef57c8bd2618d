/*
 * Requests utility JSP pages through PageTest's get, post and signIn helpers and checks the
 * responses. One test shows that opening the error page with an Arabic locale makes later pages in
 * the same session render right-to-left. Another shows that file_echo writes one file per POST
 * that has a body.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.ibm.ccd.common.appsvr.PageTest;
import com.ibm.ccd.common.util.Const;

class UtilsPagesTest extends PageTest {

    @Test
    void errorPageShowsItsTextsAndSetsTheSessionLocale() throws Exception {
        HttpResponse<String> r = get("/utils/error.jsp");
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("<title>Server error</title>"), r.body());
        assertTrue(r.body().contains("A server error occurred"));

        signIn("/pelbedex/spec_cache.jsp");
        assertTrue(!get("/pelbedex/spec_cache.jsp").body().contains("dir=\"RTL\""));
        get("/utils/error.jsp?locale=ar_SA");
        assertTrue(get("/pelbedex/spec_cache.jsp").body().contains("dir=\"RTL\""));
    }

    @Test
    void helpConsole() throws Exception {
        HttpResponse<String> r = get("/utils/product_help.jsp");
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("<title>Help Console</title>"));
    }

    @Test
    void fileEchoSavesTheBodyLineByLine() throws Exception {
        File dir = new File(Const.TOP + "public_html/suppliers/file_echo/");
        // Earlier runs may have left files here, so only names added after this snapshot count.
        Set<String> before = files(dir);
        post("/utils/file_echo.jsp");
        assertEquals(before, files(dir), "an empty body writes no file");

        post("/utils/file_echo.jsp", "a", "1\r\nb=2");
        Set<String> written = files(dir);
        written.removeAll(before);
        assertEquals(1, written.size());
        String name = written.iterator().next();
        // The optional minus sign allows a negative number after "post".
        assertTrue(name.matches("post-?\\d+_.+"), name);
        // Field a with value "1\r\nb=2" is stored as a=1%0D%0Ab%3D2, so CR, LF and "=" cannot
        // start a new line or pair.
        assertEquals("a=1%0D%0Ab%3D2\n", Files.readString(new File(dir, name).toPath()));
    }

    private static Set<String> files(File dir) {
        String[] names = dir.list();
        // list() returns null for a missing directory, which is treated as an empty set.
        return names == null ? new HashSet<>() : new HashSet<>(Arrays.asList(names));
    }
}
