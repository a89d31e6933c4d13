/*
 * Wraps the checkStatus array of a reply; with no setter, the list stays null unless filled
 * through the field, and is returned by reference.
 */
package com.tortera.smarthome.code.checkstatus;

import java.util.List;

public class CheckStatusListBean {
    private List<CheckStatusBean> checkStatus;

    public CheckStatusListBean() {
    }

    public List<CheckStatusBean> getCheckStatus() {
        return checkStatus;
    }

    @Override
    public String toString() {
        return "CheckStatusListBean{" +
                "checkStatus=" + checkStatus +
                '}';
    }

}
