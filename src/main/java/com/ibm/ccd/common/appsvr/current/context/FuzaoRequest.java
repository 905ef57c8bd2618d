package com.ibm.ccd.common.appsvr.current.context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/** The request as the pages see it; attributes and dispatch pass through to the wrapped one. */
public class FuzaoRequest extends HttpServletRequestWrapper {
    public FuzaoRequest(HttpServletRequest request) {
        super(request);
    }
}
