/*
 * Carries a list of AddLightImageBean entries as its data payload, next to the message and code it
 * inherits from BaseJsonCode; the list stays null until the one-argument constructor or setData
 * supplies it.
 */
package com.tortera.smarthome.code.lights;

import com.tortera.smarthome.code.msg.BaseJsonCode;

import java.util.List;

public class AddLightDataBean extends BaseJsonCode {
    private List<AddLightImageBean> data;

    public AddLightDataBean() {
        super();
    }

    public AddLightDataBean(List<AddLightImageBean> data) {
        super();
        this.data = data;
    }

    public List<AddLightImageBean> getData() {
        return data;
    }

    public void setData(List<AddLightImageBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // getMsg() and getCode() are inherited from BaseJsonCode, and a null list prints as
        // "null".
        return "AddLightDataBean [data=" + data + ", getMsg()=" + getMsg() + ", getCode()=" + getCode() + "]";
    }

}
