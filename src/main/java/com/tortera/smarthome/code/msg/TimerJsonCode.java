package com.tortera.smarthome.code.msg;

/**
 * One time zone: the id sent as timeZoneID, the name shown in the list and the value sent as
 * timeZone.
 */
public class TimerJsonCode {
    private int id;
    private String timeZoneName;
    private String timeZoneValue;

    public TimerJsonCode() {
    }

    public int getId() {
        return id;
    }

    public String getTimeZoneName() {
        return timeZoneName;
    }

    public String getTimeZoneValue() {
        return timeZoneValue;
    }

    @Override
    public String toString() {
        return "TimerJsonCode [id=" + id + ", timeZoneName=" + timeZoneName + ", timeZoneValue="
                + timeZoneValue + "]";
    }
}
