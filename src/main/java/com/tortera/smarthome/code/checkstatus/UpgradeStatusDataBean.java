/*
 * Response wrapper adding one UpgradeStatusListBean, data, to the fields of BaseJsonCode.
 */
package com.tortera.smarthome.code.checkstatus;

import com.tortera.smarthome.code.msg.BaseJsonCode;

public class UpgradeStatusDataBean extends BaseJsonCode {
    private UpgradeStatusListBean data;

    public UpgradeStatusDataBean() {
    }

    /**
     * Passes msg and code up to the base constructor, then stores data as given.
     */
    public UpgradeStatusDataBean(String msg, int code, UpgradeStatusListBean data) {
        super(msg, code);
        this.data = data;
    }

    public UpgradeStatusListBean getData() {
        return data;
    }

    public void setData(UpgradeStatusListBean data) {
        this.data = data;
    }

    /**
     * Prints only data, under the label UpgradeStatusListBean rather than this class's own name.
     */
    @Override
    public String toString() {
        return "UpgradeStatusListBean{" +
                "data=" + data +
                '}';
    }
}
