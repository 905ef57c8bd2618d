/*
 * Stores, loads and deletes categorization maps through GenQuery; a new map's id comes from
 * getSequence before insertAll writes the row.
 */
package com.ibm.ccd.common.gendb;

import java.util.List;

import com.ibm.ccd.common.context.AustinContext;

/** The table ctg_ctm_categorization_map. */
public class GenCtgCtmCategorizationMapTable {

    /** The next free map id. */
    public static int getSequence(AustinContext ctx) {
        // COALESCE makes an empty table give 1; otherwise the result is the highest existing id
        // plus one, so a table whose top id is 41 gives 42.
        return (Integer) GenQuery.rows(ctx, "SELECT COALESCE(MAX(ctm_id), 0) + 1 FROM ctg_ctm_categorization_map").get(0)[0];
    }

    public static void insertAll(AustinContext ctx, GenCtgCtmCategorizationMap row) {
        // The seven placeholders take the row's fields in the column order listed, company first
        // and the active flag last.
        GenQuery.update(ctx, "INSERT INTO ctg_ctm_categorization_map (ctm_company_id, ctm_id, ctm_categmap_name,"
                + " ctm_filespec_id, ctm_cattree_id, ctm_deffile_attr, ctm_active) VALUES (?, ?, ?, ?, ?, ?, ?)",
                row.companyId, row.ctmId, row.categmapName, row.filespecId, row.cattreeId, row.deffileAttr, row.active);
    }

    public static void delByCategoryMapId(AustinContext ctx, int companyId, int ctmId) {
        GenQuery.update(ctx, "DELETE FROM ctg_ctm_categorization_map WHERE ctm_company_id = ? AND ctm_id = ?", companyId, ctmId);
    }

    /** The company's map of that id, or null. */
    public static GenCtgCtmCategorizationMap getByCategoryMapId(AustinContext ctx, int companyId, int ctmId) {
        List<Object[]> rows = GenQuery.rows(ctx, "SELECT ctm_categmap_name, ctm_filespec_id, ctm_cattree_id, ctm_deffile_attr,"
                + " ctm_active FROM ctg_ctm_categorization_map WHERE ctm_company_id = ? AND ctm_id = ?", companyId, ctmId);
        // An unknown id, or one held by another company, gives null rather than an exception.
        if (rows.isEmpty()) {
            return null;
        }
        Object[] r = rows.get(0);
        // Only the first matching row is read.
        return new GenCtgCtmCategorizationMap(companyId, ctmId, (String) r[0], (Integer) r[1], (Integer) r[2], (String) r[3], (Integer) r[4]);
    }
}
