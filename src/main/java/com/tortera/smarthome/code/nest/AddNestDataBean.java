/*
 * Pairs a StructureAndDeviceBean payload, which holds lists of Nest devices and structures, with
 * the message and code inherited from BaseJsonCode. data stays null unless the one-argument
 * constructor or setData sets it.
 */
package com.tortera.smarthome.code.nest;

import com.tortera.smarthome.code.msg.BaseJsonCode;

public class AddNestDataBean extends BaseJsonCode {
    private StructureAndDeviceBean data;

    public AddNestDataBean() {
        super();
    }

    public AddNestDataBean(StructureAndDeviceBean data) {
        super();
        this.data = data;
    }

    public StructureAndDeviceBean getData() {
        return data;
    }

    public void setData(StructureAndDeviceBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The payload prints through StructureAndDeviceBean's toString, which in turn lists every
        // device and structure.
        return "AddNestDataBean [data=" + data + ", getMsg()=" + getMsg() + ", getCode()=" + getCode() + "]";
    }

}
