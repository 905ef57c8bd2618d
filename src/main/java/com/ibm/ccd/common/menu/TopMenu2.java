/*
 * Holds one node of a menu chain; getParentMenu walks up until a node with a null parent, and
 * getMainPageName asks the context for the main page's title.
 */
package com.ibm.ccd.common.menu;

import com.ibm.ccd.common.context.AustinContext;

/** A menu node: a name, its main page, its parent and its colour scheme. */
public class TopMenu2 {
    private final String name;
    private final int mainPageId;
    private final TopMenu2 parent;

    public TopMenu2(String name, int mainPageId, TopMenu2 parent) {
        this.name = name;
        this.mainPageId = mainPageId;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public int getMainPageId() {
        return mainPageId;
    }

    public String getMainPageName(AustinContext ctx) {
        return ctx.getPageTitle(mainPageId);
    }

    public TopMenu2 getParentMenu() {
        return parent;
    }

    public String getColorSchemeName() {
        // Every node reports the same scheme name, whatever its page.
        return "default";
    }
}
