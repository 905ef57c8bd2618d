package com.ibm.ccd.content.common;

import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.enums.gen.SelectionTypeEnum;
import com.ibm.ccd.common.error.AustinException;
import com.ibm.ccd.common.gendb.GenCtgSelSelection;
import com.ibm.ccd.common.gendb.GenCtgSelSelectionTable;
import com.ibm.ccd.common.gendb.GenQuery;
import com.ibm.ccd.content.interfaces.ICatalog;

/**
 * A named selection of a catalog's items by a query: an SQL condition, written by the user, on the
 * columns of the table item (such as primary_key LIKE 'A%'). It is run on that catalog's items only.
 */
public class DynamicSelection {
    private final AustinContext ctx;
    private final String name, query;
    private final ICatalog catalog;
    private int id;

    public DynamicSelection(AustinContext ctx, int id, String name, String query, ICatalog catalog) {
        this.ctx = ctx;
        this.id = id;
        this.name = name;
        this.query = query;
        this.catalog = catalog;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getQueryString() {
        return query;
    }

    /** The catalog, or null when it is not known. */
    public ICatalog getContainer() {
        return catalog;
    }

    /** The number of the catalog's items that match the query; an invalid query throws. */
    public int getSize() {
        if (catalog == null) {
            throw new IllegalStateException("The selection has no catalog");
        }
        if (query.contains(";")) { // one condition, not further statements
            throw new IllegalArgumentException("A query must not contain ';'");
        }
        return ((Number) GenQuery.rows(ctx, "SELECT COUNT(*) FROM (SELECT * FROM item WHERE catalog_id = ?) item WHERE ("
                + query + "\n)", catalog.getId()).get(0)[0]).intValue();
    }

    /** Saves the selection: a new one gets the next id, one with an id is updated. */
    public void toDB() {
        boolean isNew = id == GenCtgSelSelectionTable.SELECTION_ID_DEFAULT_VALUE;
        GenCtgSelSelection row = new GenCtgSelSelection(ctx.getCompanyId(), isNew ? GenCtgSelSelectionTable.getSequence(ctx) : id,
                catalog.getId(), name, SelectionTypeEnum.DYNAMICSELECTION_ENUM.db, query);
        if (isNew) {
            GenCtgSelSelectionTable.insert(ctx, row);
            id = row.getSelId();
        } else if (GenCtgSelSelectionTable.update(ctx, row) == 0) {
            throw new AustinException("No selection " + id);
        }
    }
}
