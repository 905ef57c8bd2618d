/*
 * Lists and deletes the mapping rules of categorization maps through GenQuery; both queries match
 * the company id, so rules of another company are never read or removed.
 */
package com.ibm.ccd.common.gendb;

import java.util.List;

import com.ibm.ccd.common.context.AustinContext;

/** The table ctg_cmd_categmap_detail. */
public class GenCtgCmdCategmapDetailTable {

    /** The rules of the company's map, by id. */
    public static GenCtgCmdCategmapDetail[] getByMapId(AustinContext ctx, int companyId, int ctmId) {
        // Rules come back in ascending detail id order, and a map with no rules gives an empty
        // array.
        List<Object[]> rows = GenQuery.rows(ctx, "SELECT cmd_detail_id, cmd_isregexp, cmd_expression, cmd_file_attr"
                + " FROM ctg_cmd_categmap_detail WHERE cmd_company_id = ? AND cmd_ctm_id = ? ORDER BY cmd_detail_id", companyId, ctmId);
        GenCtgCmdCategmapDetail[] rules = new GenCtgCmdCategmapDetail[rows.size()];
        for (int i = 0; i < rules.length; i++) {
            Object[] r = rows.get(i);
            // Columns are read by position, so this order must match the SELECT list: id,
            // isregexp, expression, file attribute.
            rules[i] = new GenCtgCmdCategmapDetail((Integer) r[0], (String) r[1], (String) r[2], (String) r[3]);
        }
        return rules;
    }

    public static void delByDetailId(AustinContext ctx, int companyId, int detailId) {
        GenQuery.update(ctx, "DELETE FROM ctg_cmd_categmap_detail WHERE cmd_company_id = ? AND cmd_detail_id = ?", companyId, detailId);
    }
}
