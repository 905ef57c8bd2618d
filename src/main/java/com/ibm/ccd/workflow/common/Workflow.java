/*
 * Workflow builds one workflow in load from two queries on the context's connection: the
 * wfl_workflow row itself, then its step names from wfl_step in step_id order. The id, company,
 * name and step names are fixed once built, while the GUI string can change. setGUIString writes
 * the table first and only then the field, so a failed update leaves the object as it was. The
 * field is volatile, so a string set by one thread is seen by others reading getGUIString.
 */
package com.ibm.ccd.workflow.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.util.FuzaoThread;
import com.ibm.ccd.element.interfaces.ICacheable;
import com.ibm.ccd.workflow.interfaces.IWorkflow;

/** A row of wfl_workflow with the names of its steps from wfl_step. */
public class Workflow implements IWorkflow, ICacheable {
    private final int id, companyId;
    private final String name;
    private final List<String> stepNames;
    private volatile String guiString;

    private Workflow(int id, int companyId, String name, String guiString, List<String> stepNames) {
        this.id = id;
        this.companyId = companyId;
        this.name = name;
        this.guiString = guiString;
        // The view still reflects the list passed in; load hands over a fresh list that nothing
        // else holds.
        this.stepNames = Collections.unmodifiableList(stepNames);
    }

    /** The workflow with the id and its steps, or null when there is none. */
    public static Workflow load(AustinContext ctx, int id) {
        try {
            Connection c = ctx.getDBContext().getConnection();
            int companyId;
            String name, gui;
            try (PreparedStatement ps = c.prepareStatement(
                    "SELECT company_id, name, gui_string FROM wfl_workflow WHERE wfl_id = ?")) {
                ps.setInt(1, id);
                try (ResultSet rs = ps.executeQuery()) {
                    // No row means no workflow: null is returned before the step query runs.
                    if (!rs.next()) {
                        return null;
                    }
                    companyId = rs.getInt(1);
                    name = rs.getString(2);
                    gui = rs.getString(3);
                }
            }
            // A workflow without steps gets an empty list, not null.
            List<String> steps = new ArrayList<>();
            try (PreparedStatement ps = c.prepareStatement("SELECT name FROM wfl_step WHERE wfl_id = ? ORDER BY step_id")) {
                ps.setInt(1, id);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        steps.add(rs.getString(1));
                    }
                }
            }
            return new Workflow(id, companyId, name, gui, steps);
        } catch (SQLException e) {
            // The checked SQLException is wrapped in an unchecked one, so callers of load need no
            // throws clause.
            throw new IllegalStateException("Could not load workflow " + id, e);
        }
    }

    public int getId() {
        return id;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getName() {
        return name;
    }

    public String getGUIString() {
        return guiString;
    }

    /** Stores the string in wfl_workflow through the context of the page the current thread serves. */
    public void setGUIString(String guiString) {
        // The context comes from the session attribute "ctx" of the request the current thread
        // serves, not from a parameter; a missing attribute leaves ctx null and the next line
        // throws.
        AustinContext ctx = (AustinContext) FuzaoThread.getCurrentRequest().getSession().getAttribute("ctx");
        try (PreparedStatement ps = ctx.getDBContext().getConnection().prepareStatement(
                "UPDATE wfl_workflow SET gui_string = ? WHERE wfl_id = ?")) {
            ps.setString(1, guiString);
            ps.setInt(2, id);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Could not store the diagram of workflow " + id, e);
        }
        // Set only after the update succeeded, so the object never shows a string the table lacks.
        this.guiString = guiString;
    }

    public List<String> getStepNames() {
        return stepNames;
    }
}
