package com.ibm.ccd.common.gendb;

/** A row of ctg_ctm_categorization_map: a categorization map from a file spec's attributes to a category tree. */
public class GenCtgCtmCategorizationMap {
    final int companyId, ctmId, filespecId, cattreeId, active;
    final String categmapName, deffileAttr;

    /** deffileAttr: the default file attribute, spec node ids separated by |; active: 1 when the map is in use. */
    public GenCtgCtmCategorizationMap(int companyId, int ctmId, String categmapName, int filespecId, int cattreeId,
            String deffileAttr, int active) {
        this.companyId = companyId;
        this.ctmId = ctmId;
        this.categmapName = categmapName;
        this.filespecId = filespecId;
        this.cattreeId = cattreeId;
        this.deffileAttr = deffileAttr;
        this.active = active;
    }

    public String getCategmapName() {
        return categmapName;
    }

    public int getFilespecId() {
        return filespecId;
    }

    public int getCattreeId() {
        return cattreeId;
    }

    public String getDeffileAttr() {
        return deffileAttr;
    }
}
