/*
 * Response wrapper on top of BaseJsonCode whose data list holds TwoChangeBean records.
 */
package com.tortera.smarthome.code.changename;

import com.tortera.smarthome.code.msg.BaseJsonCode;

import java.util.List;

public class ScheduleBean extends BaseJsonCode {
    private List<TwoChangeBean> data;

    public ScheduleBean() {
    }

    public ScheduleBean(List<TwoChangeBean> data) {
        this.data = data;
    }

    public List<TwoChangeBean> getData() {
        return data;
    }

    public void setData(List<TwoChangeBean> data) {
        this.data = data;
    }

    /**
     * Both this list and the base class's string go into the output.
     */
    @Override
    public String toString() {
        return "ScheduleBean [data=" + data + ", toString()=" + super.toString() + "]";
    }
}
