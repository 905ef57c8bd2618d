/*
 * Tests cat_item_sel_dynamic.jsp, the page that edits a dynamic selection (a named query over a
 * catalog's items), over HTTP: the empty form, escaping of echoed parameters, validating a query
 * by counting its matches, saving a new selection and then updating it in place, editing a
 * selection opened from another catalog, and refusal for a role without item rights on the
 * catalog. The @BeforeAll data is shared by every test, so each uses its own names and ids.
 */
package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.ccd.common.appsvr.PageTest;

class CatItemSelDynamicTest extends PageTest {
    static final String PAGE = "/cynetra/cat_item_sel_dynamic.jsp";

    @BeforeAll
    static void data() throws Exception {
        // Catalog 4501 holds five items, three named Boot (A-100, B-100, C-100); 4502 holds one
        // more A item, so the counts show that a query stays within its catalog.
        sql("INSERT INTO catalog VALUES (4501, 1, 'Shoes', 7, 4501), (4502, 1, 'Hats', 1, 4501)",
            "INSERT INTO item VALUES (4511, 4501, 'A-100', 'Boot'), (4512, 4501, 'A-200', 'Sandal'), (4513, 4501, 'B-100', 'Boot'),"
                + " (4514, 4501, 'B-200', 'Clog'), (4515, 4501, 'C-100', 'Boot'), (4521, 4502, 'A-300', 'Cap')",
            "INSERT INTO ctg_sel_selection VALUES (4531, 1, 4501, 'Boots', 'DYNAMIC', 'name = ''Boot''')",
            // a company whose role may use the page but see the items of object group 4599 only
            "INSERT INTO sec_company VALUES (4501, 'c4501', 'Other company', FALSE)",
            "INSERT INTO sec_role VALUES (4501, 4501, 'Role 4501')",
            "INSERT INTO sec_user VALUES (4501, 4501, 'u4501', 'p4501', 4501, 0, 'en_US')",
            "INSERT INTO sec_role_action VALUES (4501, 'PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC__view', NULL), (4501, 'Catalog__view_items', 4599)",
            "INSERT INTO catalog VALUES (4503, 4501, 'Their catalog', 1, 4502)");
    }

    @Test
    void newSelectionForm() throws Exception {
        // With only catalog_id the page shows a new selection: empty name and query, and
        // selection_id -1.
        String body = signIn(PAGE + "?catalog_id=4501").body();
        assertTrue(body.contains("<form method=post name=\"query_edit_form\" action=\"/cynetra/cat_item_sel_dynamic.jsp\""), body);
        assertTrue(body.contains("<input type=text name=\"query_name\" size=30 value=\"\">"));
        assertTrue(body.contains("<textarea name=d_query rows=20 cols=100></textarea>"));
        assertTrue(body.contains("<input type=hidden name=selection_id value='-1'>"));
        assertTrue(body.contains("<input type=hidden name=catalog_id value=\"4501\">"));
    }

    @Test
    void bookmarkLinkEscapesTheParameters() throws Exception {
        // The parameter name and value decode to "><b> and "><img; the bookmark link must show
        // them as entities, not as markup.
        String body = signIn(PAGE + "?catalog_id=4501&x%22%3E%3Cb%3E=%22%3E%3Cimg").body();
        assertTrue(body.contains("cat_item_sel_dynamic.jsp?catalog_id=4501&x&quot;&gt;&lt;b&gt;=&quot;&gt;&lt;img&"), body);
    }

    @Test
    void validateCountsTheCatalogsMatchingItems() throws Exception {
        signIn(PAGE + "?catalog_id=4501");
        String body = post(PAGE, "doit", "query_edit_form_validate", "sequence", "3", "query_name", "A items",
                "d_query", "primary_key LIKE 'A%'").body();
        // A-100 and A-200 match in catalog 4501; A-300 belongs to 4502 and is not counted.
        assertTrue(body.contains("Valid query: it returns 2 items."), body);
        // An unknown column makes the query fail, and the page reports that instead of a count.
        body = post(PAGE, "doit", "query_edit_form_validate", "sequence", "3", "query_name", "Bad", "d_query", "no_such_column = 1").body();
        assertTrue(body.contains("Invalid query"), body);
        assertFalse(body.contains("Valid query"));
    }

    @Test
    void saveInsertsThenUpdatesTheSelection() throws Exception {
        signIn(PAGE + "?catalog_id=4501");
        String body = post(PAGE, "doit", "query_edit_form_save", "sequence", "3", "selection_id", "-1", "query_name", "B items",
                "d_query", "primary_key LIKE 'B%'").body();
        assertTrue(body.contains("Valid query: it returns 2 items. The selection B items was saved."
                + " <a href='/cynetra/selections_console.jsp'>See the selections console"), body);
        // Inside the SQL literal the quotes around B% are doubled.
        Object id = query("SELECT sel_id FROM ctg_sel_selection WHERE sel_name = 'B items' AND sel_catalog_id = 4501"
                + " AND sel_query = 'primary_key LIKE ''B%'''");
        // The form now carries the new id, so the next save updates this row instead of inserting
        // another.
        assertTrue(body.contains("<input type=hidden name=selection_id value='" + id + "'>"));

        body = post(PAGE, "doit", "query_edit_form_save", "sequence", "3", "selection_id", "" + id, "query_name", "B items",
                "d_query", "primary_key = 'B-100'").body();
        assertTrue(body.contains("Valid query: it returns 1 items."), body);
        // LISTAGG joins every row's query, so a second row from a duplicate insert would show here
        // as a longer string.
        assertEquals("primary_key = 'B-100'", query("SELECT LISTAGG(sel_query) FROM ctg_sel_selection WHERE sel_name = 'B items'"));
        assertEquals(id, query("SELECT sel_id FROM ctg_sel_selection WHERE sel_name = 'B items'"));
    }

    @Test
    void editLoadsTheSelectionOnItsOwnCatalog() throws Exception {
        // Signed in on catalog 4502, but selection 4531 belongs to 4501; the form must switch to
        // 4501, and validation must count its three Boot items, not the Cap of 4502.
        signIn(PAGE + "?catalog_id=4502");
        String body = get(PAGE + "?doit=edit&selection_id=4531").body();
        assertTrue(body.contains("<input type=text name=\"query_name\" size=30 value=\"Boots\">"), body);
        // The single quotes of the stored query come out as &#39; inside the textarea.
        assertTrue(body.contains("<textarea name=d_query rows=20 cols=100>name = &#39;Boot&#39;</textarea>"));
        assertTrue(body.contains("<input type=hidden name=catalog_id value=\"4501\">"));
        body = post(PAGE, "doit", "query_edit_form_validate", "sequence", "3", "query_name", "Boots", "d_query", "name = 'Boot'").body();
        assertTrue(body.contains("Valid query: it returns 3 items."), body);
    }

    @Test
    void roleWithoutCatalogAccessGetsNoForm() throws Exception {
        // The role has the page action, yet the page refuses catalog 4503 on the GET and again on
        // the POST below.
        String body = get(PAGE + "?catalog_id=4503&trigo_login=u4501&trigo_password=p4501&trigo_company=c4501").body();
        String noPrivileges = "You do not have enough privileges to create or edit this dynamic selection (Their catalog).";
        assertTrue(body.contains(noPrivileges), body);
        // The post carries no catalog_id, yet the message still names Their catalog, so the
        // catalog chosen by the earlier GET stays in force for this session.
        body = post(PAGE, "doit", "query_edit_form_validate", "sequence", "3", "query_name", "All", "d_query", "1 = 1").body();
        assertTrue(body.contains(noPrivileges), body);
        // Neither the form nor a validation result may appear on a refused request.
        assertFalse(body.contains("query_edit_form\" action") || body.contains("Valid query"));
    }
}
