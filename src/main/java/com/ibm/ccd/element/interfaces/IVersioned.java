package com.ibm.ccd.element.interfaces;

/** An object with a version. */
public interface IVersioned {
    int getVersionId();
}
