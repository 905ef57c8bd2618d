package com.ibm.ccd.element.interfaces;

/** An object a cache can hold. */
public interface ICacheable {
    String getName();
}
