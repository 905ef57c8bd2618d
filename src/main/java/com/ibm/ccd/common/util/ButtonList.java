package com.ibm.ccd.common.util;

import java.util.ArrayList;
import java.util.List;

/** A row of buttons. */
public class ButtonList {
    private final List<String> buttons = new ArrayList<>();

    public void addButton(String html) {
        buttons.add(html);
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
