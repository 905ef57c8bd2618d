package com.ibm.ccd.content.controls;

import java.util.List;

import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.gendb.GenQuery;
import com.ibm.ccd.common.web.webobjects.controls.SelectInputCtrl;

/** Drop-down lists of catalog objects. */
public class CatalogCtrls {

    /** A drop-down of the company's category trees by name, the given one selected. */
    public static SelectInputCtrl newDropDownCategoryTrees(AustinContext ctx, String name, int selected) {
        String[][] trees = namesAndIds(ctx, "SELECT name, tree_id FROM category_tree WHERE company_id = ? ORDER BY name", ctx.getCompanyId());
        SelectInputCtrl ctrl = new SelectInputCtrl(ctx, name, trees[0], trees[1], true, false);
        ctrl.setValue(selected + "");
        return ctrl;
    }

    /** The names and the ids that the query gives, as two arrays. */
    static String[][] namesAndIds(AustinContext ctx, String sql, Object... params) {
        List<Object[]> rows = GenQuery.rows(ctx, sql, params);
        String[][] namesAndIds = new String[2][rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            namesAndIds[0][i] = (String) rows.get(i)[0];
            namesAndIds[1][i] = String.valueOf(rows.get(i)[1]);
        }
        return namesAndIds;
    }
}
