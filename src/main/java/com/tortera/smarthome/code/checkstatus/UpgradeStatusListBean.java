/*
 * Holds a list of CheckStatusBean entries in the field upgradeStatus, which is read and written
 * through accessors named getCheckStatus and setCheckStatus.
 */
package com.tortera.smarthome.code.checkstatus;

import java.util.List;

public class UpgradeStatusListBean {
    private List<CheckStatusBean> upgradeStatus;

    public UpgradeStatusListBean() {
    }

    public UpgradeStatusListBean(List<CheckStatusBean> upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public List<CheckStatusBean> getCheckStatus() {
        return upgradeStatus;
    }

    public void setCheckStatus(List<CheckStatusBean> upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }


    /**
     * Prints the list under the label checkStatus inside a CheckStatusListBean header, not under
     * this class's name.
     */
    @Override
    public String toString() {
        return "CheckStatusListBean{" +
                "checkStatus=" + upgradeStatus +
                '}';
    }

}
