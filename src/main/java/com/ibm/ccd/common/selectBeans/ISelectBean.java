package com.ibm.ccd.common.selectBeans;

/** A step of a select bean manager in which the user picks objects. */
public interface ISelectBean {
}
