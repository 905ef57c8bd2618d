package com.ibm.ccd.content.interfaces;

/** A catalog of items. */
public interface ICatalog {
    int getId();

    String getName();

    int getVersionId();

    /** The object group that the access to its items is granted on. */
    int getObjectGroupId();
}
