/*
 * Lists the cache kinds, each with an index, a request name and a message key. Lookups go by
 * request name, and the two array builders place each entry at its index.
 */
package com.ibm.ccd.common.enums.gen;

import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.locale.ResourceList;

/** The object caches the cache console shows; num picks the cache, db names it in requests. */
public enum ObjectCacheType {
    SPEC_ENUM(0, "spec", ResourceList.SPEC_INFO_SPEC_CACHE),
    LOOKUP_TABLE_ENUM(1, "lookup_table", ResourceList.SPEC_INFO_LOOKUP_TABLE_CACHE),
    ROLE_ENUM(2, "role", ResourceList.SPEC_INFO_ROLE_CACHE),
    ACCESS_ENUM(3, "access", ResourceList.SPEC_INFO_ACCESS_CACHE),
    ATTR_GROUP_ENUM(4, "attr_group", ResourceList.SPEC_INFO_ATTRIBUTE_COLLECTIONS_CACHE),
    WSDL_ENUM(5, "wsdl", ResourceList.SPEC_INFO_WSDL_CACHE),
    WORKFLOW_ENUM(6, "workflow", ResourceList.SPEC_INFO_WORKFLOW_DEFINITION_CACHE),
    SCRIPT_ENUM(7, "script", ResourceList.SPEC_INFO_SCRIPT_CACHE);

    /**
     * Must run from 0 to the constant count minus one, without gaps or repeats, since it indexes
     * the arrays below.
     */
    public final int num;
    public final String db;
    private final String message;

    ObjectCacheType(int num, String db, String message) {
        this.num = num;
        this.db = db;
        this.message = message;
    }

    /** The type of that db name; null for a missing or unknown name. */
    public static ObjectCacheType getEnumFromDbName(String db) {
        for (ObjectCacheType t : values()) {
            // A null name matches nothing, as equals on a constant's name returns false.
            if (t.db.equals(db)) return t;
        }
        return null;
    }

    public String toString(AustinContext ctx) {
        return ctx.getMessage(message);
    }

    public static String[] getStrValues(AustinContext ctx) {
        String[] labels = new String[values().length];
        // ROLE_ENUM, with num 2, puts the role cache label at labels[2].
        for (ObjectCacheType t : values()) labels[t.num] = t.toString(ctx);
        return labels;
    }

    public static String[] getDbNames() {
        String[] names = new String[values().length];
        // The same order gives names[6] = "workflow".
        for (ObjectCacheType t : values()) names[t.num] = t.db;
        return names;
    }
}
