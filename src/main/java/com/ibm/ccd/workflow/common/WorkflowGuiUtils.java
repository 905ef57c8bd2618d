package com.ibm.ccd.workflow.common;

import java.util.List;

import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.util.StringUtils;
import com.ibm.ccd.workflow.interfaces.IWorkflow;

/** Script for the workflow diagram editor. */
public class WorkflowGuiUtils {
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
