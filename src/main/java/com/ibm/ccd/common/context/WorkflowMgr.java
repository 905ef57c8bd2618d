package com.ibm.ccd.common.context;

import java.io.Serializable;

import com.ibm.ccd.common.cache.WorkflowQueryCacheManager;
import com.ibm.ccd.workflow.common.Workflow;
import com.ibm.ccd.workflow.interfaces.IWorkflow;

/** Loads the workflows of the user's company through the workflow cache. */
public class WorkflowMgr implements Serializable {
    private final AustinContext ctx;

    WorkflowMgr(AustinContext ctx) {
        this.ctx = ctx;
    }

    /** The workflow with the id, or null when the user's company has none with that id. */
    public IWorkflow getWorkflow(int id) {
        Workflow wfl = WorkflowQueryCacheManager.getInstance().get(id, () -> Workflow.load(ctx, id));
        return wfl != null && wfl.getCompanyId() == ctx.getCompanyId() ? wfl : null;
    }
}
