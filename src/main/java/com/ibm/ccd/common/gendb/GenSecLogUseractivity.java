package com.ibm.ccd.common.gendb;

import java.util.Date;

/** A row of sec_log_useractivity: a visit of a page by a user. */
public class GenSecLogUseractivity {
    final int userId, companyId, pageId;
    final Date visited;

    public GenSecLogUseractivity(int userId, int companyId, int pageId, Date visited) {
        this.userId = userId;
        this.companyId = companyId;
        this.pageId = pageId;
        this.visited = visited;
    }
}
