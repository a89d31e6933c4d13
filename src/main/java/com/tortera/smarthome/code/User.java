package com.tortera.smarthome.code;

/**
 * One saved login account: the email as name and the saved password, if any.
 */
public class User {
    private String name;
    private String psw;

    public User() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    @Override
    public String toString() {
        // The saved password is left out, since callers log this text.
        return "User [name=" + name + "]";
    }
}
