package com.ibm.ccd.workflow.common;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Safelist;

import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.util.StringUtils;
import com.ibm.ccd.workflow.interfaces.IWorkflow;

/** Script and diagram HTML for the workflow diagram editor. */
public class WorkflowGuiUtils {
    /** The markup a diagram may hold: tables, text, images and their layout, nothing that runs. */
    private static final Safelist DIAGRAM = Safelist.relaxed().addTags("font", "nobr", "center")
            .addAttributes(":all", "id", "class", "style", "title", "name", "align", "valign", "width", "height",
                    "nowrap", "bgcolor", "border", "cellspacing", "cellpadding", "colspan", "rowspan")
            .preserveRelativeLinks(true);

    /** The diagram's HTML without script, event handlers or other active content; "" for null. */
    public static String cleanGUIString(String html) {
        // relative links resolve against a base and stay as written
        return null == html ? "" : Jsoup.clean(html, "http://localhost/", DIAGRAM, new Document.OutputSettings().prettyPrint(false));
    }

    /**
     * The JavaScript function define_steps(), which fills the array steps with the names of the
     * workflow's steps, none without a workflow, and makes the first of them first_selected_object
     * (null when there is none).
     */
    public static String getInitStepsFunction(AustinContext ctx, IWorkflow wfl) {
        StringBuilder js = new StringBuilder("var steps = new Array();\nvar first_selected_object = null;\n"
                + "function define_steps()\n{\n");
        for (String name : null == wfl ? List.<String>of() : wfl.getStepNames()) {
            js.append("  steps[steps.length] = \"").append(StringUtils.escapeForJS(name)).append("\";\n");
        }
        return js.append("  if (steps.length > 0) first_selected_object = steps[0];\n}\n").toString();
    }
}
