package com.ibm.ccd.common.menu;

import com.ibm.ccd.common.context.AustinContext;

/** Page URLs and titles from the page registry. */
public class Tools {
    public static String getURL(AustinContext ctx, int page) {
        return PageInfo.get(page).url;
    }

    public static String displayTitle(AustinContext ctx, int page) {
        return PageInfo.get(page).title;
    }
}
