package com.ibm.ccd.common.enums.gen;

import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.locale.ResourceList;

/** The kinds of rule a dynamic selection has: its query. */
public enum DynamicRuleTypeEnum {
    SELECTION_RULE_ENUM(ResourceList.CATALOG_INFO_CURRENT_QUERY);

    private final String message;

    DynamicRuleTypeEnum(String message) {
        this.message = message;
    }

    public String toString(AustinContext ctx) {
        return ctx.getMessage(message);
    }
}
