package com.ibm.ccd.common.gendb;

/** A row of ctg_cmd_categmap_detail: a mapping rule of a categorization map. */
public class GenCtgCmdCategmapDetail {
    final int detailId;
    final String isregexp, expression, fileAttr;

    GenCtgCmdCategmapDetail(int detailId, String isregexp, String expression, String fileAttr) {
        this.detailId = detailId;
        this.isregexp = isregexp;
        this.expression = expression;
        this.fileAttr = fileAttr;
    }

    public int getDetailId() {
        return detailId;
    }

    /** Whether the expression is a regular expression rather than keywords, as stored. */
    public String getIsregexp() {
        return isregexp;
    }

    public String getExpression() {
        return expression;
    }

    /** The file attributes the rule looks at: spec node ids separated by |. */
    public String getFileAttr() {
        return fileAttr;
    }
}
