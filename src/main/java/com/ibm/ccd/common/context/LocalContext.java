package com.ibm.ccd.common.context;

import java.io.Serializable;

/** The page the session shows now. */
public class LocalContext implements Serializable {
    private int page;

    public void setPage(int page) {
        this.page = page;
    }
}
