package com.ibm.ccd.content.interfaces;

import com.ibm.ccd.content.common.Category;

/** A category tree (hierarchy). */
public interface ICategoryTree {
    /** The category of that id in this tree, or null. */
    Category getCategory(int categoryId);
}
