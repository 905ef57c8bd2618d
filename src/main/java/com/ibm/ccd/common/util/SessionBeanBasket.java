package com.ibm.ccd.common.util;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.common.austinBeans.CatalogBean;
import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.content.common.Catalog;

/** The beans a session keeps in its session context. */
public class SessionBeanBasket {

    /**
     * The session's catalog bean (one per company). When the current request names a catalog with
     * its catalog_id parameter, the bean takes that catalog; otherwise it keeps the one it has.
     */
    public static CatalogBean getCtg(AustinContext ctx) {
        String key = "CatalogBean_" + ctx.getCompanyId();
        CatalogBean ctg = (CatalogBean) ctx.getSessionContext().getFromSession(key);
        if (ctg == null) {
            ctg = new CatalogBean();
            ctx.getSessionContext().putInSession(key, ctg);
        }
        HttpServletRequest request = FuzaoThread.getCurrentRequest();
        int catalogId = request == null ? -1 : Checks.checkCatalogId(request.getParameter("catalog_id"));
        if (catalogId != -1) {
            ctg.setBean(Catalog.getById(ctx, catalogId));
        }
        return ctg;
    }
}
