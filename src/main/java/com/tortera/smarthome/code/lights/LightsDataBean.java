package com.tortera.smarthome.code.lights;

import java.util.List;

/**
 * The data of the group list reply: the light groups, held by reference and null until set.
 */
public class LightsDataBean {
    private List<GroupListBean> groupList;

    public LightsDataBean() {
        super();
    }

    public List<GroupListBean> getGroupList() {
        return groupList;
    }

    @Override
    public String toString() {
        return "LightsDataBean [groupList=" + groupList + "]";
    }

}
