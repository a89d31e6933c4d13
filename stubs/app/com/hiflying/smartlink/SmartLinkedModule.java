/*
 * Stand-in for the Wi-Fi set-up SDK's linked module (com.hiflying.smartlink): the device that
 * answered the linker stand-in, by its MAC and the IP it answered from.
 */
package com.hiflying.smartlink;

public class SmartLinkedModule {

    private final String mac;
    private final String ip;

    public SmartLinkedModule(String mac, String ip) {
        this.mac = mac;
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }
}
