package com.ibm.ccd.content.controls;

import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.enums.gen.SpecTypeEnum;
import com.ibm.ccd.common.web.webobjects.controls.SelectInputCtrl;

/** A drop-down of the company's specs of one type by name, the given spec id selected. */
public class SpecsCtrl extends SelectInputCtrl {

    public SpecsCtrl(AustinContext ctx, String name, String value, SpecTypeEnum type, boolean multiple) {
        this(ctx, name, value, CatalogCtrls.namesAndIds(ctx,
                "SELECT name, spec_id FROM spec WHERE company_id = ? AND spec_type = ? ORDER BY name", ctx.getCompanyId(), type.db),
                multiple);
    }

    private SpecsCtrl(AustinContext ctx, String name, String value, String[][] specs, boolean multiple) {
        super(ctx, name, specs[0], specs[1], true, multiple);
        setValue(value);
    }
}
