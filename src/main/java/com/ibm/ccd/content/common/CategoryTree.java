package com.ibm.ccd.content.common;

import java.util.Map;

import com.ibm.ccd.content.interfaces.ICategoryTree;

/** A category tree with its categories by id. */
public class CategoryTree implements ICategoryTree {
    private final String name;
    private final Map<Integer, Category> categories;

    public CategoryTree(String name, Map<Integer, Category> categories) {
        this.name = name;
        this.categories = categories;
    }

    public String getName() {
        return name;
    }

    public Category getCategory(int categoryId) {
        return categories.get(categoryId);
    }
}
