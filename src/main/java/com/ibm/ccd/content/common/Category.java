package com.ibm.ccd.content.common;

/** A category of a category tree. */
public class Category {
    private final String name;

    public Category(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
