package com.tortera.smarthome.code.changename;

/**
 * One timer task of a plug or socket. time is "H:M", week a bit string such as "1010000", data
 * the on/off value the task sets and state 1 when the task is enabled.
 */
public class TwoChangeBean {
    private int id;
    private int type;
    private int deviceId;
    private int data;
    private String time;
    private String week;
    private int state;

    public TwoChangeBean() {
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getData() {
        return data;
    }

    public String getTime() {
        return time;
    }

    public String getWeek() {
        return week;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "TwoChangeBean [id=" + id + ", type=" + type + ", deviceId=" + deviceId + ", data=" + data
                + ", time=" + time + ", week=" + week + ", state=" + state + "]";
    }
}
