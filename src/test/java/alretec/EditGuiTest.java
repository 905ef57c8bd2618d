/*
 * EditGuiTest drives edit_gui.jsp over HTTP against the server PageTest starts. It seeds a
 * workflow with three steps, checks the editor's step script and empty grid, then saves diagram
 * HTML and reads it back from wfl_workflow and from the page. Script is checked to be stripped
 * both when saving and when showing HTML stored directly in the table. A second user, of role
 * 8000, sees no steps, and its save leaves the stored diagram unchanged.
 */
package alretec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.ibm.ccd.common.appsvr.PageTest;

class EditGuiTest extends PageTest {
    private static final String PAGE = "/alretec/edit_gui.jsp";

    /**
     * Step ids are the workflow id with 1, 2 and 3 appended, e.g. 8001 gives 80011 Entry, 80012
     * Approve and 80013 Success, so step_id order matches the listed order and ids never clash
     * between workflows.
     */
    private static void workflow(int id) throws Exception {
        sql("INSERT INTO wfl_workflow (wfl_id, company_id, name) VALUES (" + id + ", 1, 'Review " + id + "')",
                "INSERT INTO wfl_step (step_id, wfl_id, name) VALUES (" + id + "1, " + id + ", 'Entry'), ("
                        + id + "2, " + id + ", 'Approve'), (" + id + "3, " + id + ", 'Success')");
    }

    @Test
    void opensEmptyGridWithSteps() throws Exception {
        workflow(8001);
        String body = signIn(PAGE + "?doit=edit_wfl&wfl_id=8001").body();
        // With no saved diagram the page builds the empty grid, and define_steps lists the steps
        // in step_id order.
        assertTrue(body.contains("build_big_table(10,5);"), body);
        assertTrue(body.contains("steps[steps.length] = \"Entry\";\n  steps[steps.length] = \"Approve\";\n"
                + "  steps[steps.length] = \"Success\";"), body);
        assertTrue(body.contains("name=wfl_id value=8001>"));
    }

    @Test
    void savesDiagramWithRelativeUrls() throws Exception {
        workflow(8002);
        signIn(PAGE + "?doit=edit_wfl&wfl_id=8002");
        String saved = "<table id=\"big_table\"><tbody><tr><td><img src=\"/images/step.gif\">Entry"
                + " <img src=\"/images/arrow.gif\"></td></tr></tbody></table>";
        String body = post(PAGE, "doit", "save_wfl", "wfl_id", "8002",
                "wfl_html", saved.replace("\"/", "\"http://somehost:9080/")).body();
        assertTrue(body.contains("<script>window.close()</script>"), body);
        assertEquals(saved, query("SELECT CAST(gui_string AS VARCHAR) FROM wfl_workflow WHERE wfl_id = 8002"));
        body = get(PAGE + "?doit=edit_wfl&wfl_id=8002").body();
        assertTrue(body.contains(saved) && body.contains("action_view_final_res_reset();\n"), body);
        // Once a diagram is saved, the page shows it instead of building a new grid.
        assertTrue(!body.contains("build_big_table(10,5)"));

        String script = "<script>alert(1)</script><img src=\"x\" onerror=\"alert(2)\">";
        body = post(PAGE, "doit", "save_wfl", "wfl_id", "8002", "wfl_html", saved.replace("Entry", "Entry" + script)).body();
        // The script element and the onerror handler are dropped on save, while the img itself is
        // kept.
        assertTrue(!body.contains("alert(") && body.contains("Entry<img src=\"x\">"), body);
        assertEquals(saved.replace("Entry", "Entry<img src=\"x\">"), query("SELECT CAST(gui_string AS VARCHAR) FROM wfl_workflow WHERE wfl_id = 8002"));
        workflow(8004);
        // Written straight to the table, so only the cleaning on display can strip this script.
        sql("UPDATE wfl_workflow SET gui_string = '<b>Stored</b><script>alert(3)</script>' WHERE wfl_id = 8004");
        body = get(PAGE + "?doit=edit_wfl&wfl_id=8004").body();
        assertTrue(body.contains("<b>Stored</b>") && !body.contains("alert("), body);
    }

    @Test
    void unknownWorkflowOrNoViewActionGivesTheEmptyEditor() throws Exception {
        String empty = "function define_steps()\n{\n  if (steps.length > 0)";
        // 5114 is an id no test inserts, so the page must fall back to the empty editor rather
        // than an error page.
        String body = signIn(PAGE + "?doit=edit_wfl&wfl_id=5114").body();
        assertTrue(body.contains(empty) && body.contains("build_big_table(10,5);") && !body.contains("error.jsp"), body);

        workflow(8003);
        sql("UPDATE wfl_workflow SET gui_string = '<table id=big_table></table>' WHERE wfl_id = 8003",
                "MERGE INTO sec_role KEY (role_id) VALUES (8000, 1, 'No workflows')",
                "MERGE INTO sec_user KEY (user_id) VALUES (8000, 1, 'nowfl', 'pw', 8000, 0, NULL)");
        // Signs in as user nowfl on this same request, replacing the admin session of the shared
        // client.
        body = get(PAGE + "?doit=edit_wfl&wfl_id=8003&trigo_login=nowfl&trigo_password=pw&trigo_company=host").body();
        assertTrue(body.contains(empty) && !body.contains("Entry"), body);
        post(PAGE, "doit", "save_wfl", "wfl_id", "8003", "wfl_html", "<table>changed</table>");
        // The post by nowfl must leave the diagram set above untouched.
        assertEquals("<table id=big_table></table>", query("SELECT CAST(gui_string AS VARCHAR) FROM wfl_workflow WHERE wfl_id = 8003"));
    }
}
