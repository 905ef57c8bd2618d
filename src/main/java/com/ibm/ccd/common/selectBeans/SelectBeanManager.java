package com.ibm.ccd.common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.context.Look;
import com.ibm.ccd.common.util.StringUtils;

/**
 * A page in steps, the step given by the request parameter sequence: steps 1 and 2 go through the
 * select beans, step 3 is the page's own form. Without select beans a request that names no step
 * is at step 3.
 */
public class SelectBeanManager {
    public static final int PAGE_STEP = 3;

    private final AustinContext ctx;
    private final String title;
    private int sequence;

    /** The fifth and sixth arguments are not used here. */
    public SelectBeanManager(AustinContext ctx, HttpServletRequest request, int subMenu, String title, String unused,
            boolean unusedFlag, ISelectBean[] beans) {
        this.ctx = ctx;
        this.title = title;
        sequence = StringUtils.checkInt(request.getParameter("sequence"), beans.length == 0 ? PAGE_STEP : 1);
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /** The step's title after the manager's, and the information about the step. */
    public String render(int subMenu, String stepTitle, String info) {
        Look look = ctx.getGUIContext().getLook();
        return look.startParagraph(subMenu, title + " - " + stepTitle, -1) + info + look.endParagraph();
    }
}
