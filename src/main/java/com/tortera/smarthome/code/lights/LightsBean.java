/*
 * Wraps a single LightsDataBean as the data payload, beside the message and code inherited from
 * BaseJsonCode. data is null after the no-argument constructor until setData is called.
 */
package com.tortera.smarthome.code.lights;

import com.tortera.smarthome.code.msg.BaseJsonCode;

public class LightsBean extends BaseJsonCode {
    private LightsDataBean data;

    public LightsBean() {
        super();
    }

    public LightsBean(LightsDataBean data) {
        super();
        this.data = data;
    }

    public LightsDataBean getData() {
        return data;
    }

    public void setData(LightsDataBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The nested data is rendered through LightsDataBean's own toString.
        return "LightsBean [data=" + data + ", getMsg()=" + getMsg() + ", getCode()=" + getCode() + "]";
    }

}
