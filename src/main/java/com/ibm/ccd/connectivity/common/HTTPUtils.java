package com.ibm.ccd.connectivity.common;

import javax.servlet.http.HttpServletResponse;

/** HTTP helpers. */
public class HTTPUtils {
    /** Pages are generated for each request and must not be cached. */
    public static void setHttpServletResponseHeadersForHTML(HttpServletResponse response) {
        response.setHeader("Cache-Control", "no-cache, no-store");
        response.setHeader("Pragma", "no-cache");
        response.setDateHeader("Expires", 0);
    }
}
