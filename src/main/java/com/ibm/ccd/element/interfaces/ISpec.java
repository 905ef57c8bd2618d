package com.ibm.ccd.element.interfaces;

import com.ibm.ccd.element.common.SpecNode;

/** A spec: the attributes (nodes) that describe a file, item or category. */
public interface ISpec {
    /** The node of that id, or null when the spec has none. */
    SpecNode getINode(int nodeId);
}
