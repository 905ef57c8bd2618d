/*
 * Drives the categorization map detail page end to end through PageTest's HTTP helpers, against
 * rows seeded once for the class. The seed builds two maps on one file spec and one category tree.
 * Map 4001 has a default file attribute and one rule, and map 4002 has none and two rules. Tests
 * read the rendered HTML for the new-map form, the rule tables and escaped output. After saves and
 * deletes they also check the tables directly with query.
 */
package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.ccd.common.appsvr.PageTest;

class CtmDetailTest extends PageTest {
    static final String PAGE = "/cynetra/ctm_detail.jsp";

    @BeforeAll
    static void data() throws Exception {
        // Only spec 4001 is a FILE_SPEC, and nodes 4011 (Color) and 4012 (Size) belong to it. Rule
        // attribute lists join node ids with '|', so '4011|4012' names both nodes. Rule 4031's
        // category links are inserted Shirts before Hats, the order its row shows them in.
        sql("INSERT INTO spec VALUES (4001, 1, 'Supplier file', 'FILE_SPEC', 1), (4002, 1, 'Item spec', 'PRIMARY_SPEC', 1)",
            "INSERT INTO spec_node VALUES (4011, 4001, 'Color'), (4012, 4001, 'Size')",
            "INSERT INTO category_tree VALUES (4001, 1, 'Products')",
            "INSERT INTO category VALUES (4021, 4001, 'Shirts'), (4022, 4001, 'Hats')",
            "INSERT INTO ctg_ctm_categorization_map VALUES (4001, 1, 'With default', 4001, 4001, '4011', 1),"
                + " (4002, 1, 'Without default', 4001, 4001, NULL, 1)",
            "INSERT INTO ctg_cmd_categmap_detail VALUES (4031, 1, 4001, 'Y', '^red-4031', '4011'),"
                + " (4032, 1, 4002, 'N', 'blue-4032', '4011|4012'), (4033, 1, 4002, 'N', 'green-4033', '4012')",
            "INSERT INTO ctg_cmc_categmap_categories VALUES (1, 4031, 4021), (1, 4031, 4022), (1, 4032, 4022), (1, 4033, 4021)");
    }

    @Test
    void newMapForm() throws Exception {
        String body = signIn(PAGE + "?doit=inse_ctm").body();
        assertTrue(body.contains("<input type='text' name='ctm_map_name'"), body);
        assertTrue(body.contains("<select name='file_spec_id'><option value='4001'>Supplier file</option>"), body);
        // Item spec is a PRIMARY_SPEC, so its absence shows that the file spec list is filtered by
        // spec type.
        assertFalse(body.contains("Item spec"));
        assertTrue(body.contains("<select name='cat_tree_id'><option value='4001'>Products</option>"));
    }

    @Test
    void submitCreatesThenReplacesMap() throws Exception {
        signIn(PAGE + "?doit=inse_ctm");
        // The new id is predicted before the insert as the current maximum plus one, so the check
        // assumes no other map is inserted in between.
        int next = (Integer) query("SELECT MAX(ctm_id) FROM ctg_ctm_categorization_map") + 1;
        // A ctm_id of -1 asks for a new map, and the comma-separated attribute ids come back
        // stored '|'-joined, as the check below shows.
        String body = post(PAGE, "doit", "submit_ctm", "ctm_id", "-1", "ctm_map_name", "Created map",
                "file_spec_id", "4001", "cat_tree_id", "4001", "file_attribute", "4011,4012").body();
        assertTrue(body.contains("The categorization map was saved."), body);
        assertTrue(body.contains("<td>Created map</td>") && body.contains("<td>Supplier file</td>") && body.contains("<td>Products</td>"));
        assertTrue(body.contains("No mapping rules found."));
        assertEquals("4011|4012", query("SELECT ctm_deffile_attr FROM ctg_ctm_categorization_map WHERE ctm_id = " + next
                + " AND ctm_categmap_name = 'Created map'"));

        // Posting again with the real id replaces the map. The LISTAGG over every row with that id
        // yields the new name alone, so no second row is left beside the old one. An empty
        // file_attribute is accepted here.
        body = post(PAGE, "doit", "submit_ctm", "ctm_id", "" + next, "ctm_map_name", "Renamed map",
                "file_spec_id", "4001", "cat_tree_id", "4001", "file_attribute", "").body();
        assertTrue(body.contains("<td>Renamed map</td>"), body);
        assertEquals("Renamed map", query("SELECT LISTAGG(ctm_categmap_name) FROM ctg_ctm_categorization_map WHERE ctm_id = " + next));
    }

    @Test
    void mapWithDefaultAttributeShowsFourColumns() throws Exception {
        // Map 4001 has the default attribute '4011', which selects the four-column rule table with
        // no File attribute column.
        String body = signIn(PAGE + "?doit=edit_ctm&ctm_id=4001").body();
        assertTrue(body.contains("<td>With default</td>") && body.contains("<td>Supplier file</td>") && body.contains("<td>Products</td>"), body);
        assertTrue(body.contains("<tr><th></th><th>Regular Expression</th><th>Expression</th><th>Categories Mapped To</th></tr>"), body);
        // Rule 4031's categories render as a nested table, Shirts then Hats, in the order their
        // links were inserted.
        assertTrue(body.contains("<td>Y</td><td>^red-4031</td><td><table class='tablebean' cellspacing=0 cellpadding=2 border=0>"
                + "<tr><td>Shirts</td></tr><tr><td>Hats</td></tr></table></td>"));
    }

    @Test
    void mapWithoutDefaultAttributeShowsFileAttributes() throws Exception {
        // Map 4002 has no default attribute, so each rule shows its own attributes: '4011|4012' on
        // rule 4032 is rendered as the node names Color and Size.
        String body = signIn(PAGE + "?doit=edit_ctm&ctm_id=4002").body();
        assertTrue(body.contains("<tr><th></th><th>File attribute</th><th>Regular expression</th><th>Keywords</th>"
                + "<th>Categories mapped to</th></tr>"), body);
        assertTrue(body.contains("<tr><td>Color</td></tr><tr><td>Size</td></tr></table></td><td>N</td><td>blue-4032</td>"
                + "<td><table class='tablebean' cellspacing=0 cellpadding=2 border=0><tr><td>Hats</td></tr></table></td>"), body);
    }

    @Test
    void bookmarkLinkAndScriptTextsAreEscaped() throws Exception {
        // This user has role 1 and locale 'it' and signs in through the query parameters below, so
        // the page renders that locale's script texts.
        sql("INSERT INTO sec_user VALUES (4001, 1, 'it4001', 'pw', 1, 0, 'it')");
        // The extra parameter's name decodes to x"><b> and its value to "><img. Both must come
        // back HTML-escaped inside the bookmark link.
        String body = get(PAGE + "?doit=edit_ctm&ctm_id=4001&x%22%3E%3Cb%3E=%22%3E%3Cimg"
                + "&trigo_login=it4001&trigo_password=pw&trigo_company=host").body();
        assertTrue(body.contains("ctm_detail.jsp?doit=edit_ctm&ctm_id=4001&x&quot;&gt;&lt;b&gt;=&quot;&gt;&lt;img&"), body);
        // Apostrophes in the localized texts must arrive backslash-escaped, since they sit inside
        // single-quoted JavaScript strings.
        assertTrue(body.contains("showError('Dare un nome all\\'associazione.')") && body.contains("confirm('Eliminare l\\'associazione?')"), body);
        assertTrue(body.contains("Fare clic su OK per mantenere l\\'accesso.\"))');"), body);
    }

    @Test
    void deleteRemovesRuleAndItsCategories() throws Exception {
        signIn(PAGE + "?doit=edit_ctm&ctm_id=4002");
        // Rule 4033 is one of map 4002's two rules. After the delete, the page still lists rule
        // 4032 and nothing of 4033.
        String body = post(PAGE, "doit", "dele_cmd", "cmd_id", "4033", "ctm_id", "4002").body();
        assertTrue(body.contains("blue-4032"), body);
        assertFalse(body.contains("green-4033"));
        // Both the rule row and its category link are gone, so the delete reaches the link table
        // too.
        assertEquals(0L, query("SELECT COUNT(*) FROM ctg_cmd_categmap_detail WHERE cmd_detail_id = 4033"));
        assertEquals(0L, query("SELECT COUNT(*) FROM ctg_cmc_categmap_categories WHERE cmc_detail_id = 4033"));
    }
}
