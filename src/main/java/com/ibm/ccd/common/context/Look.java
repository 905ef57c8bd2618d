/*
 * Builds the HTML fragments a page wraps its content in, from a look name and a background colour.
 * The name picks the stylesheet /css/<name>.css.
 */
package com.ibm.ccd.common.context;

import java.io.Serializable;

import com.ibm.ccd.common.util.ButtonList;

/** A look of the pages: plain HTML fragments around their content. */
public class Look implements Serializable {
    private final String name;
    private final String background;

    Look(String name, String background) {
        this.name = name;
        this.background = background;
    }

    public String getStyleSheet() {
        return "<link rel='stylesheet' type='text/css' href='/css/" + name + ".css'>";
    }

    public String startParagraph(int subMenu, String title, int width) {
        // A width of 0 or less leaves the table width out; 300 gives " width=300".
        return "<table class='paragraph' cellspacing=0 cellpadding=4" + (width > 0 ? " width=" + width : "")
                + "><tr><th align=left bgcolor='" + background + "'>" + title + "</th></tr><tr><td>";
    }

    public String endParagraph() {
        return "</td></tr></table>";
    }

    public String getScroller(int subMenu, ButtonList buttons) {
        return "<hr class='scroller'>";
    }

    public String displayBottomRow(int subMenu) {
        return "<div class='bottomrow'></div>";
    }

    public String getMainCellBackGround() {
        // The same colour fills the paragraph header cells.
        return background;
    }
}
