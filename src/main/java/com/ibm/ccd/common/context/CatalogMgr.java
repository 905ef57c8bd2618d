package com.ibm.ccd.common.context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ibm.ccd.common.enums.gen.SelectionTypeEnum;
import com.ibm.ccd.common.gendb.GenCtgSelSelection;
import com.ibm.ccd.common.gendb.GenCtgSelSelectionTable;
import com.ibm.ccd.common.gendb.GenQuery;
import com.ibm.ccd.common.util.SessionBeanBasket;
import com.ibm.ccd.content.common.Catalog;
import com.ibm.ccd.content.common.Category;
import com.ibm.ccd.content.common.CategoryTree;
import com.ibm.ccd.content.common.DynamicSelection;
import com.ibm.ccd.element.common.Spec;
import com.ibm.ccd.element.common.SpecLoader;
import com.ibm.ccd.element.common.SpecNode;

/**
 * Loads the catalog objects of the signed-in user's company: specs (through the spec cache),
 * category trees and dynamic selections.
 */
public class CatalogMgr implements Serializable {
    private final AustinContext ctx;

    CatalogMgr(AustinContext ctx) {
        this.ctx = ctx;
    }

    /** The spec of the company with that id, or null. */
    public Spec getSpecById(int specId) {
        Spec spec = SpecLoader.getInstance().get(specId, () -> {
            List<Object[]> s = GenQuery.rows(ctx, "SELECT company_id, name, version_id FROM spec WHERE spec_id = ?", specId);
            if (s.isEmpty()) {
                return null;
            }
            Map<Integer, SpecNode> nodes = new HashMap<>();
            for (Object[] n : GenQuery.rows(ctx, "SELECT node_id, name FROM spec_node WHERE spec_id = ?", specId)) {
                nodes.put((Integer) n[0], new SpecNode((String) n[1]));
            }
            return new Spec((Integer) s.get(0)[0], (String) s.get(0)[1], (Integer) s.get(0)[2], nodes);
        });
        return spec != null && spec.getCompanyId() == ctx.getCompanyId() ? spec : null;
    }

    /** The spec's name, or "" when the company has no such spec. */
    public String getSpecNameById(int specId) {
        Spec spec = getSpecById(specId);
        return spec == null ? "" : spec.getName();
    }

    /** The category tree of the company with that id and its categories, or null. */
    public CategoryTree getCategoryTreeById(int treeId) {
        List<Object[]> t = GenQuery.rows(ctx, "SELECT name FROM category_tree WHERE tree_id = ? AND company_id = ?", treeId, ctx.getCompanyId());
        if (t.isEmpty()) {
            return null;
        }
        Map<Integer, Category> categories = new HashMap<>();
        for (Object[] c : GenQuery.rows(ctx, "SELECT category_id, name FROM category WHERE tree_id = ?", treeId)) {
            categories.put((Integer) c[0], new Category((String) c[1]));
        }
        return new CategoryTree((String) t.get(0)[0], categories);
    }

    /** The tree's name, or "" when the company has no such tree. */
    public String getCategoryTreeNameById(int treeId) {
        CategoryTree tree = getCategoryTreeById(treeId);
        return tree == null ? "" : tree.getName();
    }

    /** The company's dynamic selection of that id, with its catalog when withCatalog; null when there is none. */
    public DynamicSelection getSelectionById(int selId, boolean withCatalog) {
        GenCtgSelSelection row = GenCtgSelSelectionTable.getById(ctx, ctx.getCompanyId(), selId);
        if (row == null || !SelectionTypeEnum.DYNAMICSELECTION_ENUM.db.equals(row.getType())) {
            return null;
        }
        return new DynamicSelection(ctx, selId, row.getName(), row.getQuery(), withCatalog ? Catalog.getById(ctx, row.getCatalogId()) : null);
    }

    /** A new dynamic selection on the catalog of the session's catalog bean. */
    public DynamicSelection buildDynamicSelection(String name, String query) {
        return new DynamicSelection(ctx, GenCtgSelSelectionTable.SELECTION_ID_DEFAULT_VALUE, name, query,
                SessionBeanBasket.getCtg(ctx).getBean());
    }
}
