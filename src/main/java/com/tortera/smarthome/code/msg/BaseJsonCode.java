package com.tortera.smarthome.code.msg;

/**
 * The envelope every server reply shares: a result code and its message. The data of each reply is
 * added by the subclass.
 */
public class BaseJsonCode {
    private String msg;
    private int code;

    public BaseJsonCode() {
    }

    public BaseJsonCode(String msg, int code) {
        this.msg = msg;
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "BaseJsonCode [msg=" + msg + ", code=" + code + "]";
    }
}
