package com.ibm.ccd.common.gendb;

import java.util.List;

import com.ibm.ccd.common.context.AustinContext;

/** The table ctg_sel_selection. */
public class GenCtgSelSelectionTable {
    /** The id of a selection not saved yet; Checks.checkSelectionId gives it for a request without one. */
    public static final int SELECTION_ID_DEFAULT_VALUE = -1;

    /** The next free selection id. */
    public static int getSequence(AustinContext ctx) {
        return (Integer) GenQuery.rows(ctx, "SELECT COALESCE(MAX(sel_id), 0) + 1 FROM ctg_sel_selection").get(0)[0];
    }

    public static void insert(AustinContext ctx, GenCtgSelSelection row) {
        GenQuery.update(ctx, "INSERT INTO ctg_sel_selection (sel_id, sel_company_id, sel_catalog_id, sel_name, sel_type, sel_query)"
                + " VALUES (?, ?, ?, ?, ?, ?)", row.selId, row.companyId, row.catalogId, row.name, row.type, row.query);
    }

    /** Updates the company's selection of the row's id; the number of rows updated. */
    public static int update(AustinContext ctx, GenCtgSelSelection row) {
        return GenQuery.update(ctx, "UPDATE ctg_sel_selection SET sel_catalog_id = ?, sel_name = ?, sel_type = ?, sel_query = ?"
                + " WHERE sel_id = ? AND sel_company_id = ?", row.catalogId, row.name, row.type, row.query, row.selId, row.companyId);
    }

    /** The company's selection of that id, or null. */
    public static GenCtgSelSelection getById(AustinContext ctx, int companyId, int selId) {
        List<Object[]> rows = GenQuery.rows(ctx, "SELECT sel_catalog_id, sel_name, sel_type, sel_query FROM ctg_sel_selection"
                + " WHERE sel_id = ? AND sel_company_id = ?", selId, companyId);
        if (rows.isEmpty()) {
            return null;
        }
        Object[] r = rows.get(0);
        return new GenCtgSelSelection(companyId, selId, (Integer) r[0], (String) r[1], (String) r[2], (String) r[3]);
    }
}
