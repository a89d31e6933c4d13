/*
 * Response wrapper adding one CheckStatusListBean, data, to the fields of BaseJsonCode.
 */
package com.tortera.smarthome.code.checkstatus;

import com.tortera.smarthome.code.msg.BaseJsonCode;

public class CheckStatusDataBean extends BaseJsonCode {
    private CheckStatusListBean data;

    public CheckStatusDataBean() {
    }

    /**
     * Hands msg and code to the base constructor before storing data.
     */
    public CheckStatusDataBean(String msg, int code, CheckStatusListBean data) {
        super(msg, code);
        this.data = data;
    }

    public CheckStatusListBean getData() {
        return data;
    }

    public void setData(CheckStatusListBean data) {
        this.data = data;
    }

    /**
     * Only data is printed; msg and code from the base class are left out.
     */
    @Override
    public String toString() {
        return "CheckStatusDataBean{" +
                "data=" + data +
                '}';
    }
}
