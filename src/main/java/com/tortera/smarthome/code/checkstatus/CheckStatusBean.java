/*
 * Data object with no setters for name, mac or newVer, so those keep the values they were read
 * with. Only nowVer and status can change after reading, so a row's version text and state can be
 * updated in place without building a new object.
 */
package com.tortera.smarthome.code.checkstatus;

/**
 * One device's firmware row. status: 0 no new version, 1 update available, -1 hidden, 127
 * upgrading. nowVer and newVer are version texts such as "1.2".
 */
public class CheckStatusBean {
    private String name;
    private String mac;
    private String nowVer;
    private String newVer;
    private int status;

    public CheckStatusBean() {
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public String getNowVer() {
        return nowVer;
    }

    public void setNowVer(String nowVer) {
        this.nowVer = nowVer;
    }

    public String getNewVer() {
        return newVer;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any int is accepted; the status meanings listed on the class are not checked here.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "CheckStatusBean{" +
                "name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", nowVer='" + nowVer + '\'' +
                ", newVer='" + newVer + '\'' +
                ", status=" + status +
                '}';
    }
}
