package com.ibm.ccd.workflow.interfaces;

import java.util.List;

/** A workflow: its id, its steps and the saved HTML of its diagram. */
public interface IWorkflow {
    int getId();

    /** The saved diagram HTML, or null when none was saved. */
    String getGUIString();

    /** Stores the diagram HTML for this workflow. */
    void setGUIString(String guiString);

    /** The names of the workflow's steps, in step id order. */
    List<String> getStepNames();
}
