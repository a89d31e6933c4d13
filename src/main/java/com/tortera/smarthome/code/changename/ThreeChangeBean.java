/*
 * Flat record of 22 fields, mixing ints and strings, which AwayBean carries as a list. No value is
 * converted or validated, so each field is exactly what was set or passed in. Per-day ints (mon
 * through sun) sit beside a separate week string, and the start and end ints sit beside startStr
 * and endStr. Nothing here keeps either pair in step, so a caller that changes one must update the
 * other itself.
 */
package com.tortera.smarthome.code.changename;

/**
 * Neither equals nor hashCode is overridden, so two instances with identical fields still count as
 * different objects in collections and comparisons.
 */
public class ThreeChangeBean {
    /**
     * Fields not assigned keep Java defaults, 0 for ints and null for strings, as happens after
     * the no-argument constructor.
     */
    private String endStr;
    private int lastSW;
    private String week;
    private int executTime;
    private int thur;
    private int sat;
    private int start;
    private String timeZone;
    private int type;
    private int mon;
    private int sun;
    private int userID;
    private String mac;
    private String startStr;
    private int wed;
    private int tues;
    private int end;
    private int position;
    /**
     * id is an ordinary settable int; nothing here ties it to position or keeps it unique.
     */
    private int id;
    private int state;
    private int fri;
    private String device;

    /**
     * Leaves every field at its default until setters fill it.
     */
    public ThreeChangeBean() {
    }

    /**
     * Takes all 22 values positionally. Because 16 of the parameters are ints, swapping two of
     * them, say mon and sun, still compiles and stores each value in the other's field.
     */
    public ThreeChangeBean(String endStr, int lastSW, String week, int executTime, int thur, int sat, int start, String timeZone, int type, int mon, int sun, int userID, String mac, String startStr, int wed, int tues, int end, int position, int id, int state, int fri, String device) {
        this.endStr = endStr;
        this.lastSW = lastSW;
        this.week = week;
        this.executTime = executTime;
        this.thur = thur;
        this.sat = sat;
        this.start = start;
        this.timeZone = timeZone;
        this.type = type;
        this.mon = mon;
        this.sun = sun;
        this.userID = userID;
        this.mac = mac;
        this.startStr = startStr;
        this.wed = wed;
        this.tues = tues;
        this.end = end;
        this.position = position;
        this.id = id;
        this.state = state;
        this.fri = fri;
        this.device = device;
    }

    public String getEndStr() {
        return endStr;
    }

    public void setEndStr(String endStr) {
        this.endStr = endStr;
    }

    public int getLastSW() {
        return lastSW;
    }

    public void setLastSW(int lastSW) {
        this.lastSW = lastSW;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public int getExecutTime() {
        return executTime;
    }

    public void setExecutTime(int executTime) {
        this.executTime = executTime;
    }

    public int getThur() {
        return thur;
    }

    public void setThur(int thur) {
        this.thur = thur;
    }

    public int getSat() {
        return sat;
    }

    public void setSat(int sat) {
        this.sat = sat;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMon() {
        return mon;
    }

    public void setMon(int mon) {
        this.mon = mon;
    }

    public int getSun() {
        return sun;
    }

    public void setSun(int sun) {
        this.sun = sun;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getStartStr() {
        return startStr;
    }

    public void setStartStr(String startStr) {
        this.startStr = startStr;
    }

    public int getWed() {
        return wed;
    }

    public void setWed(int wed) {
        this.wed = wed;
    }

    public int getTues() {
        return tues;
    }

    public void setTues(int tues) {
        this.tues = tues;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getFri() {
        return fri;
    }

    public void setFri(int fri) {
        this.fri = fri;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * Lists all 22 fields in declaration order, which matches the full constructor's parameter
     * order, so the output can be checked against a constructor call field by field.
     */
    @Override
    public String toString() {
        return "ThreeChangeBean [endStr=" + endStr + ", lastSW=" + lastSW + ", week=" + week + ", executTime=" + executTime + ", thur=" + thur + ", sat=" + sat + ", start=" + start + ", timeZone=" + timeZone + ", type=" + type + ", mon=" + mon + ", sun=" + sun + ", userID=" + userID + ", mac=" + mac + ", startStr=" + startStr + ", wed=" + wed + ", tues=" + tues + ", end=" + end + ", position=" + position + ", id=" + id + ", state=" + state + ", fri=" + fri + ", device=" + device + "]";
    }
}
