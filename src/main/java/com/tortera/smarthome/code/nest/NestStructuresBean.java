/*
 * Read-only holder for a structure's id and display name; the underscored field name makes the
 * accessor getStructure_id.
 */
package com.tortera.smarthome.code.nest;

/**
 * One Nest structure (home) a rule can belong to.
 */
public class NestStructuresBean {
    private String structure_id;
    private String name;

    public NestStructuresBean() {
        super();
    }

    public String getStructure_id() {
        return structure_id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "NestStructuresBean [structure_id=" + structure_id + ", name=" + name + "]";
    }

}
