package com.ibm.ccd.common.gendb;

/** A row of ctg_sel_selection: a named selection of a catalog's items. */
public class GenCtgSelSelection {
    final int companyId, selId, catalogId;
    final String name, type, query;

    /** type: a SelectionTypeEnum db name; query: for a dynamic selection, its condition on the items. */
    public GenCtgSelSelection(int companyId, int selId, int catalogId, String name, String type, String query) {
        this.companyId = companyId;
        this.selId = selId;
        this.catalogId = catalogId;
        this.name = name;
        this.type = type;
        this.query = query;
    }

    public int getSelId() {
        return selId;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getQuery() {
        return query;
    }
}
