package com.ibm.ccd.common.gendb;

/** A row of ctg_cmc_categmap_categories: a category a mapping rule maps to. */
public class GenCtgCmcCategmapCategories {
    final int categoryId;

    GenCtgCmcCategmapCategories(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }
}
