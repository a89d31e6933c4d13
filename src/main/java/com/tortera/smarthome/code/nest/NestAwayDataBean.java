/*
 * Carries a list of AwayBean entries as the data payload, beside the message and code inherited
 * from BaseJsonCode. The list is kept exactly as passed to the constructor or setData, with no
 * copy.
 */
package com.tortera.smarthome.code.nest;

import com.tortera.smarthome.code.msg.BaseJsonCode;

import java.util.List;

public class NestAwayDataBean extends BaseJsonCode {

    private List<AwayBean> data;

    public NestAwayDataBean() {
        super();
    }

    public NestAwayDataBean(List<AwayBean> data) {
        super();
        this.data = data;
    }

    public List<AwayBean> getData() {
        return data;
    }

    public void setData(List<AwayBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // A null list prints as "null", and an empty list prints as "[]".
        return "NestAwayDataBean [data=" + data + ", getMsg()=" + getMsg() + ", getCode()=" + getCode() + "]";
    }

}
