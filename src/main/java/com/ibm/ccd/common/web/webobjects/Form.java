package com.ibm.ccd.common.web.webobjects;

import com.ibm.ccd.common.context.AustinContext;

/** A form of a page, by name. The pages only create it; its HTML they write themselves. */
public class Form {
    public Form(AustinContext ctx, String name) {
    }
}
