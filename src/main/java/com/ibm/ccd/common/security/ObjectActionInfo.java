package com.ibm.ccd.common.security;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.ibm.ccd.common.locale.ResourceList;

/** The actions a role can be granted: each page's view action and the catalog actions. */
public class ObjectActionInfo {
    private static final List<String> NAMES = new ArrayList<>();

    static {
        NAMES.add("Catalog__view_items");
        for (Field f : ResourceList.class.getFields()) {
            if (f.getName().startsWith("PAGE_OBJ_")) {
                NAMES.add(f.getName() + "__view");
            }
        }
    }

    public static final int Catalog__view_items = 0;

    /** The id of the named action, or -1 for an unknown name. */
    public static int getObjectActionId(String name) {
        return NAMES.indexOf(name);
    }

    /** The name of the action, or "" for an unknown id. */
    public static String getObjectActionName(int id) {
        return id >= 0 && id < NAMES.size() ? NAMES.get(id) : "";
    }
}
