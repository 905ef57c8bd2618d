package com.ibm.ccd.content.common;

import java.io.Serializable;
import java.util.List;

import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.gendb.GenQuery;
import com.ibm.ccd.content.interfaces.ICatalog;

/** A catalog of a company, a row of the table catalog. */
public class Catalog implements ICatalog, Serializable {
    private final int id, versionId, objectGroupId;
    private final String name;

    private Catalog(int id, String name, int versionId, int objectGroupId) {
        this.id = id;
        this.name = name;
        this.versionId = versionId;
        this.objectGroupId = objectGroupId;
    }

    /** The catalog of the signed-in user's company with that id, or null. */
    public static Catalog getById(AustinContext ctx, int catalogId) {
        List<Object[]> rows = GenQuery.rows(ctx, "SELECT name, version_id, object_group_id FROM catalog"
                + " WHERE catalog_id = ? AND company_id = ?", catalogId, ctx.getCompanyId());
        return rows.isEmpty() ? null
                : new Catalog(catalogId, (String) rows.get(0)[0], (Integer) rows.get(0)[1], (Integer) rows.get(0)[2]);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getVersionId() {
        return versionId;
    }

    public int getObjectGroupId() {
        return objectGroupId;
    }
}
