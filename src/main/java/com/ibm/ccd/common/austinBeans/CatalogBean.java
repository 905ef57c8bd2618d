package com.ibm.ccd.common.austinBeans;

import java.io.Serializable;

import com.ibm.ccd.content.interfaces.ICatalog;

/** The catalog the session works on. */
public class CatalogBean implements Serializable {
    private ICatalog bean;

    /** The catalog, or null when none was chosen. */
    public ICatalog getBean() {
        return bean;
    }

    public void setBean(ICatalog bean) {
        this.bean = bean;
    }
}
