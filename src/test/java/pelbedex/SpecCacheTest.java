/*
 * Covers sign-in refusal, a role without the view action, schema reapplication, the activity log
 * flag, every cache listing with paging and flush, and the failure path to the error page. Two
 * roles and users are seeded beside the admin: one role with no actions, and one with the view
 * action whose user is logged. Tests that change settings, the admin password or role actions put
 * them back in finally blocks.
 */
package pelbedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.ccd.common.appsvr.PageTest;
import com.ibm.ccd.common.context.DBContext;

/** The page template (sign-in, access, locale, activity log) through the object cache console. */
class SpecCacheTest extends PageTest {
    static final String PAGE = "/pelbedex/spec_cache.jsp";

    @BeforeAll
    static void users() throws Exception {
        // MERGE with KEY lets these rows be written again when they already exist. User 3002 is
        // the only one seeded with 1 after the role, and its visits are the ones counted below.
        sql("MERGE INTO sec_role KEY (role_id) VALUES (3001, 1, 'Nothing')",
            "MERGE INTO sec_user KEY (user_id) VALUES (3001, 1, 'viewer', 'pw', 3001, 0, NULL)",
            "MERGE INTO sec_role KEY (role_id) VALUES (3002, 1, 'Cache admin')",
            "MERGE INTO sec_role_action KEY (role_id, action_name) VALUES (3002, 'PAGE_OBJ_SPEC_CACHE__view', NULL)",
            "MERGE INTO sec_user KEY (user_id) VALUES (3002, 1, 'logged', 'pw', 3002, 1, 'en_US')");
    }

    @Test
    void signInKeepsTheSessionAndRefusalForwardsToTheLoginPage() throws Exception {
        HttpResponse<String> r = get(PAGE);
        // Without a session, the page forwards to the login page, whose path appears HTML-escaped
        // in the 404 body.
        assertEquals(404, r.statusCode());
        assertTrue(r.body().contains("[&#47;utils&#47;enterLogin.jsp]"), r.body());

        // A wrong password gets the same forward.
        r = get(PAGE + "?trigo_login=admin&trigo_password=wrong&trigo_company=host");
        assertTrue(r.body().contains("[&#47;utils&#47;enterLogin.jsp]"));

        assertEquals(200, signIn(PAGE).statusCode());
        // A plain GET after signIn still gets the page, so the session keeps the sign-in.
        r = get(PAGE);
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("<caption>Spec cache</caption>"));
    }

    @Test
    void roleWithoutTheViewActionGetsTheWarning() throws Exception {
        // Sign-in as viewer succeeds, but role 3001 lacks PAGE_OBJ_SPEC_CACHE__view, so only the
        // warning shows and no cache table.
        String body = get(PAGE + "?trigo_login=viewer&trigo_password=pw&trigo_company=host").body();
        assertTrue(body.contains("You do not have the privilege to access this page."));
        assertFalse(body.contains("<caption>"));
    }

    @Test
    void schemaAppliedAgainKeepsAChangedPasswordAndARemovedAction() throws Exception {
        String action = "role_id = 1 AND action_name = 'PAGE_OBJ_SPEC_CACHE__view'";
        sql("UPDATE sec_user SET password = 'changed' WHERE user_id = 1", "DELETE FROM sec_role_action WHERE " + action);
        try {
            // Reapplying the schema must neither reset the admin's changed password nor restore
            // the deleted action row.
            DBContext.applySchema();
            assertEquals("changed", query("SELECT password FROM sec_user WHERE user_id = 1"));
            assertEquals(0L, query("SELECT COUNT(*) FROM sec_role_action WHERE " + action));
        } finally {
            // Restores the admin password and the view action that the other tests sign in with.
            sql("UPDATE sec_user SET password = 'admin' WHERE user_id = 1",
                    "INSERT INTO sec_role_action VALUES (1, 'PAGE_OBJ_SPEC_CACHE__view', NULL)");
        }
    }

    @Test
    void visitsAreLoggedWhenTheLogFlagIsSet() throws Exception {
        get(PAGE + "?trigo_login=logged&trigo_password=pw&trigo_company=host");
        get(PAGE + "?locale=fr_FR");
        // Both requests above run in one session, the sign-in as logged and a locale change, and
        // each counts as a visit to page 22.
        assertEquals(2L, query("SELECT COUNT(*) FROM sec_log_useractivity WHERE user_id = 3002 AND page_id = 22"));
        signIn(PAGE);
        // The admin's own visit leaves no log row.
        assertEquals(0L, query("SELECT COUNT(*) FROM sec_log_useractivity WHERE user_id = 1"));
    }

    @Test
    void eachCacheTypeAndTheFlush() throws Exception {
        signIn(PAGE);
        // Each cache_type maps to its caption, and the unknown type falls back to the spec cache.
        String[][] types = { { "spec", "Spec cache" }, { "lookup_table", "Lookup table cache" }, { "role", "Role cache" },
            { "access", "Access cache" }, { "attr_group", "Attribute collections cache" }, { "wsdl", "WSDL cache" },
            { "workflow", "Workflow definition cache" }, { "script", "Script cache" }, { "nonsense", "Spec cache" } };
        for (String[] t : types) {
            String body = get(PAGE + "?cache_type=" + t[0]).body();
            assertTrue(body.contains("<caption>" + t[1] + "</caption>"), t[0]);
        }
        String script = get(PAGE + "?cache_type=script").body();
        // A cache with no requests shows 0 requests and a 0% ratio.
        assertTrue(script.contains("Cache requests: <b>0</b>") && script.contains("<b>0%</b>"), "no requests: 0%");

        String access = get(PAGE + "?cache_type=access").body();
        // The admin's sign-in leaves an access entry keyed by role name, action and -1.
        assertTrue(access.contains("<td>Admin:PAGE_OBJ_SPEC_CACHE__view:-1</td>"), access);
        assertTrue(get(PAGE + "?cache_type=role").body().contains("<td>Admin</td>"));

        // The flush is a POST, and the page it returns already shows the chosen cache empty.
        String flushed = post(PAGE, "cache_type", "access", "doit", "flush_cache").body();
        assertTrue(flushed.contains("Objects in cache: <b>0</b>"));
        assertTrue(flushed.contains("The cache is empty."));
    }

    @Test
    void objectsNewestFirstTwentyFiveAPage() throws Exception {
        // Thirty users each sign in through a fresh SpecCacheTest with its own session, putting
        // thirty more roles into the role cache.
        for (int i = 3100; i < 3130; i++) {
            sql("MERGE INTO sec_role KEY (role_id) VALUES (" + i + ", 1, 'Role " + i + "')",
                "MERGE INTO sec_user KEY (user_id) VALUES (" + i + ", 1, 'user" + i + "', 'pw', " + i + ", 0, NULL)");
            new SpecCacheTest().get(PAGE + "?trigo_login=user" + i + "&trigo_password=pw&trigo_company=host");
        }
        signIn(PAGE);
        String first = get(PAGE + "?cache_type=role").body();
        // Rows are numbered from 1, newest first: Admin, whose sign-in came last, and then Role
        // 3129.
        assertTrue(first.contains("<tr><td>1</td><td>Admin</td><td></td></tr><tr><td>2</td><td>Role 3129</td>"), first);
        assertTrue(first.contains("<td>25</td>") && !first.contains("<td>26</td>"));
        // The paging form carries cache_type and the page number as hidden fields.
        assertTrue(first.contains("<input type=hidden name='cache_type' value='role'><input type=hidden name=tb_page value='1'>"));
        // With at least 31 roles cached, page 2 continues the numbering from 26.
        String second = get(PAGE + "?cache_type=role&tb_page=2").body();
        assertTrue(second.contains("<td>26</td>") && !second.contains("<td>25</td>"));
    }

    @Test
    void aFailureSendsToTheErrorPageOrShowsTheTraceToTheHost() throws Exception {
        // Map 3999 does not exist, so the detail page fails with a NullPointerException.
        String broken = "/cynetra/ctm_detail.jsp?doit=edit_ctm&ctm_id=3999";
        signIn(PAGE);
        // By default, the failure sends the top window to the error page in the user's locale.
        assertTrue(get(broken).body().contains("top.document.location.href = \"/utils/error.jsp?locale=en_US\""));
        try {
            setting("exception_visible", "true");
            String body = get(broken).body();
            // With exception_visible on, the trace is shown in place of that redirect.
            assertTrue(body.contains("java.lang.NullPointerException") && !body.contains("top.document.location"), body);
        } finally {
            setting("exception_visible", "false");
        }
    }
}
