package com.ibm.ccd.element.common;

/** A node (attribute) of a spec. */
public class SpecNode {
    private final String name;

    public SpecNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
