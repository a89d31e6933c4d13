package com.tortera.smarthome.code.nest;

/**
 * One Nest away rule. type "home" is an arrive-home rule, anything else leave-home; week is a bit
 * string such as "1000001".
 */
public class AwayBean {
    private int id;
    private String name;
    private String type;
    private String week;
    private String structureName;

    public AwayBean() {
        super();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getWeek() {
        return week;
    }

    public String getStructureName() {
        return structureName;
    }

    @Override
    public String toString() {
        return "AwayBean [id=" + id + ", name=" + name + ", type=" + type + ", week=" + week
            + ", structureName=" + structureName + "]";
    }

}
