/*
 * Spec holds a company's spec under its name and version, with its nodes kept in a map keyed by
 * node id; getINode looks a node up in that map and gives null for an id the map lacks.
 */
package com.ibm.ccd.element.common;

import java.util.Map;

import com.ibm.ccd.element.interfaces.ICacheable;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.IVersioned;

/** A spec of a company with its nodes by id, as the spec cache holds it. */
public class Spec implements ISpec, ICacheable, IVersioned {
    private final int companyId, versionId;
    private final String name;
    private final Map<Integer, SpecNode> nodes;

    public Spec(int companyId, String name, int versionId, Map<Integer, SpecNode> nodes) {
        this.companyId = companyId;
        this.name = name;
        this.versionId = versionId;
        this.nodes = nodes;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getName() {
        return name;
    }

    public int getVersionId() {
        return versionId;
    }

    /**
     * The int id is boxed to an Integer to match the map's keys; the map is the one the
     * constructor received, so later changes to it show here.
     */
    public SpecNode getINode(int nodeId) {
        return nodes.get(nodeId);
    }
}
