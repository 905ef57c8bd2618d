/*
 * Fetches a report's last-run documents, which the page returns as one plain-text response. The
 * tests check how the response charset is chosen and what the page says for a report never run. A
 * final test sends requests that find no report and then checks that a signed-in page still
 * renders. Each test inserts its own rows.
 */
package garvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import com.ibm.ccd.common.appsvr.PageTest;

class ReportViewTest extends PageTest {

    @Test
    void streamsTheDocumentsOfTheLastRunInTheFirstDocumentsCharset() throws Exception {
        // Report 6001 runs documents 6001 then 6002, and report 6002 runs them in reverse. Only
        // document 6001 has a CHARSET attribute, ISO-8859-1.
        sql("INSERT INTO rep_report VALUES (6001, 'Latin'), (6002, 'Default')",
                "INSERT INTO doc_document VALUES (6001, 'Größe: 3 Stück'), (6002, '-second doc-')",
                "INSERT INTO doc_attribute VALUES (6001, 'CHARSET', 'ISO-8859-1')",
                "INSERT INTO rep_last_run_doc VALUES (6001, 1, 6001), (6001, 2, 6002), (6002, 1, 6002), (6002, 2, 6001)");
        HttpResponse<String> r = get("/garvitix/report_view.jsp?report_id=6001");
        // The first document in run order sets the charset for the whole response. For report 6002
        // that first document has no attribute, so UTF-8 is used.
        assertEquals("text/plain;charset=ISO-8859-1", r.headers().firstValue("Content-Type").orElse(""));
        // ofString decodes with the response charset, so the accented text reads back intact only
        // if the page encodes the body in that same charset. Documents are joined with no
        // separator.
        assertTrue(r.body().startsWith("Größe: 3 Stück-second doc-"), r.body());
        r = get("/garvitix/report_view.jsp?report_id=6002");
        assertEquals("text/plain;charset=UTF-8", r.headers().firstValue("Content-Type").orElse(""));
        assertTrue(r.body().contains("-second doc-Größe: 3 Stück"), r.body());
    }

    @Test
    void saysWhenTheReportHasNotRun() throws Exception {
        sql("INSERT INTO rep_report VALUES (6003, 'Never run')");
        HttpResponse<String> r = get("/garvitix/report_view.jsp?report_id=6003");
        assertTrue(r.body().contains("This report has not been executed yet."), r.body());
        // The not-run message comes back as HTML in ISO-8859-1, not as plain text.
        assertEquals("text/html;charset=ISO-8859-1", r.headers().firstValue("Content-Type").orElse(""));
    }

    @Test
    void requestsThatFindNoReportGiveTheirConnectionBack() throws Exception {
        for (int i = 0; i < 15; i++) { // from new sessions, more than the pool's ten connections
            // A fresh HttpClient per request carries no session. Even-numbered requests ask for a
            // report id that does not exist, and odd ones send no id at all.
            HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(
                    "http://localhost:" + PORT + "/garvitix/report_view.jsp" + (i % 2 == 0 ? "?report_id=999" : ""))).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals(200, r.statusCode());
        }
        // After the fifteen failing requests, a signed-in page must still render, which is the
        // check that those requests gave their connections back.
        assertTrue(signIn("/pelbedex/spec_cache.jsp").body().contains("<caption>Spec cache</caption>"));
    }
}
