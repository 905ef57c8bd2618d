/*
 * Reads and deletes the category rows of one mapping rule through GenQuery, always keyed by
 * company id and detail id together, so a SQL error surfaces as an AustinException.
 */
package com.ibm.ccd.common.gendb;

import java.util.List;

import com.ibm.ccd.common.context.AustinContext;

/** The table ctg_cmc_categmap_categories. */
public class GenCtgCmcCategmapCategoriesTable {

    /** The categories of the company's rule. */
    public static GenCtgCmcCategmapCategories[] getByDetailId(AustinContext ctx, int companyId, int detailId) {
        // Ordering by category id keeps the array order stable between calls; a rule with no
        // categories gives an empty array, not null.
        List<Object[]> rows = GenQuery.rows(ctx, "SELECT cmc_category_id FROM ctg_cmc_categmap_categories"
                + " WHERE cmc_company_id = ? AND cmc_detail_id = ? ORDER BY cmc_category_id", companyId, detailId);
        GenCtgCmcCategmapCategories[] categories = new GenCtgCmcCategmapCategories[rows.size()];
        for (int i = 0; i < categories.length; i++) {
            // The cast assumes the driver returns the id column as an Integer.
            categories[i] = new GenCtgCmcCategmapCategories((Integer) rows.get(i)[0]);
        }
        return categories;
    }

    public static void delByDetailId(AustinContext ctx, int companyId, int detailId) {
        GenQuery.update(ctx, "DELETE FROM ctg_cmc_categmap_categories WHERE cmc_company_id = ? AND cmc_detail_id = ?", companyId, detailId);
    }
}
