package com.ibm.ccd.common.menu.interfaces;

import com.ibm.ccd.common.context.AustinContext;

/** The colours of a menu; gives the breadcrumb separator. */
public interface IColorScheme {
    String getSeparatorImgTag(AustinContext ctx);
}
