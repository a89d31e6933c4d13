package com.tortera.smarthome.code;

/**
 * One settings row. flag picks the row layout (see SettingListAdapter); title and msg are the
 * texts shown.
 */
public class SettingCode {
    private int flag;
    private String title;
    private String msg;

    public SettingCode(int flag, String title, String msg) {
        super();
        this.flag = flag;
        this.title = title;
        this.msg = msg;
    }

    public int getFlag() {
        return flag;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "SettingCode [flag=" + flag + ", title=" + title + ", msg=" + msg + "]";
    }
}
