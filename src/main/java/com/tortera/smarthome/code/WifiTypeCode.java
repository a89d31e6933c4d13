/*
 * Plain holder for six string fields describing a network entry (rssi, name, mac, cert type,
 * encryption type and a second rssi), kept as text with no parsing or checks.
 */
package com.tortera.smarthome.code;

public class WifiTypeCode {
   
    private String rssi;
    private String name;
    private String mac;
    private String certType;
    private String encryptType;
    private String rssi2;
    public WifiTypeCode() {
        super();
        
    }
    
    /**
     * Stores all six values as given, nulls included. Callers must match this argument order,
     * since every parameter is a String and a swap still compiles.
     */
    public WifiTypeCode(String rssi, String name, String mac, String certType, String encryptType, String rssi2) {
        super();
        this.rssi = rssi;
        this.name = name;
        this.mac = mac;
        this.certType = certType;
        this.encryptType = encryptType;
        this.rssi2 = rssi2;
    }
    
    public String getRssi() {
        return rssi;
    }
    public void setRssi(String rssi) {
        this.rssi = rssi;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getMac() {
        return mac;
    }
    public void setMac(String mac) {
        this.mac = mac;
    }
    public String getCertType() {
        return certType;
    }
    public void setCertType(String certType) {
        this.certType = certType;
    }
    public String getEncryptType() {
        return encryptType;
    }
    public void setEncryptType(String encryptType) {
        this.encryptType = encryptType;
    }
    public String getRssi2() {
        return rssi2;
    }
    public void setRssi2(String rssi2) {
        this.rssi2 = rssi2;
    }

    /**
     * Prints every field, so a null value appears as the text null.
     */
    @Override
    public String toString() {
        return "WifiTypeCode [rssi=" + rssi + ", name=" + name + ", mac=" + mac + ", certType=" + certType + ", encryptType=" + encryptType + ", rssi2=" + rssi2 + "]";
    }
    
}
