package com.ibm.ccd.common.util;

import java.util.ArrayList;
import java.util.List;

import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.selectBeans.BackLink;

/** A row of buttons. */
public class ButtonList {
    private final List<String> buttons = new ArrayList<>();

    public void addButton(String html) {
        buttons.add(html);
    }

    /** The Back button of the link, when there is a page to go back to. */
    public void addButton(AustinContext ctx, BackLink link) {
        String button = link.getBackButton(ctx);
        if (button != null) {
            buttons.add(button);
        }
    }

    public String display() {
        return toString();
    }

    public String toString() {
        StringBuilder b = new StringBuilder("<table class='buttons'><tr>");
        for (String button : buttons) {
            b.append("<td>").append(button).append("</td>");
        }
        return b.append("</tr></table>").toString();
    }
}
