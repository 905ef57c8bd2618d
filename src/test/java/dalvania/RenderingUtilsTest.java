/*
 * Fetches the rendering script page without signing in and checks the JavaScript it generates: a
 * menu item label with its image, context-relative page URLs, the Cache-Control header and the
 * spell-check branch. The header and the branch both follow settings.
 */
package dalvania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import com.ibm.ccd.common.appsvr.PageTest;

class RenderingUtilsTest extends PageTest {

    @Test
    void scriptWithLabelsImagesAndPageUrls() throws Exception {
        HttpResponse<String> r = get("/dalvania/renderingutils.jsp");
        assertEquals(200, r.statusCode());
        String js = r.body();
        assertTrue(js.contains("new MenuItem(\"<img src='/images/render/details_popup.gif' align='absmiddle' border='0'>\" + \"&nbsp;\" + \"Display inheritance paths\""), js);
        assertTrue(js.contains("var base = \"/cynetra/show_inheritance_paths.jsp\";"));
        assertTrue(js.contains("var url = '/cynetra/cat_browse_select_popup.jsp?ctgName="));
        // No Cache-Control header is expected while max_js_timeout holds the 0 that the other test
        // restores.
        assertFalse(r.headers().firstValue("Cache-Control").isPresent());
        // The setting's value is written into the script as a string literal, so the comparison
        // runs in the browser, not on the server.
        assertTrue(js.contains("if(\"false\"==\"true\")"));
    }

    @Test
    void cacheHeaderAndSpellCheckFollowTheSettings() throws Exception {
        try {
            setting("max_js_timeout", "3600");
            setting("spell_check", "true");
            HttpResponse<String> r = get("/dalvania/renderingutils.jsp");
            // A timeout of 3600 seconds becomes max-age=3600 with must-revalidate.
            assertEquals("max-age=3600, must-revalidate", r.headers().firstValue("Cache-Control").orElse(null));
            assertTrue(r.body().contains("if(\"true\"==\"true\")\n    m.push(new SpellCheckMenuItem"));
        } finally {
            // Both settings return to the values the first test's assertions match, even when an
            // assertion here fails.
            setting("max_js_timeout", "0");
            setting("spell_check", "false");
        }
    }
}
