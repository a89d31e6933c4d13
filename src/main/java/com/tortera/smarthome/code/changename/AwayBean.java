/*
 * Response wrapper that adds a list of ThreeChangeBean records, held in data, to the fields of
 * BaseJsonCode.
 */
package com.tortera.smarthome.code.changename;

import com.tortera.smarthome.code.msg.BaseJsonCode;

import java.util.List;

public class AwayBean extends BaseJsonCode {
    private List<ThreeChangeBean> data;

    public AwayBean() {
    }

    public AwayBean(List<ThreeChangeBean> data) {
        this.data = data;
    }

    public List<ThreeChangeBean> getData() {
        return data;
    }

    public void setData(List<ThreeChangeBean> data) {
        this.data = data;
    }

    /**
     * Includes the base class's own toString output after the list.
     */
    @Override
    public String toString() {
        return "AwayBean [data=" + data + ", toString()=" + super.toString() + "]";
    }
}
