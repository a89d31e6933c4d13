/*
 * Holds one device found on the local network as three strings: its IP address, MAC and device
 * type. All three can be set through the constructor or through setters. No format is checked, so
 * any string, or null, is stored as given.
 */
package com.tortera.smarthome.service;

/**
 * 局域网内设备信息
 *
 */
public class LocalDevice {
	private String ipAddress;
	private String deviceMac;
	private String deviceType;
	public LocalDevice() {
	}
	public LocalDevice(String ipAddress, java.lang.String deviceMac, String deviceType) {
		this.ipAddress = ipAddress;
		this.deviceMac = deviceMac;
		this.deviceType = deviceType;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public java.lang.String getDeviceMac() {
		return deviceMac;
	}
	public void setDeviceMac(java.lang.String deviceMac) {
		this.deviceMac = deviceMac;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	@Override
	public String toString() {
		return "LocalDeviceModel [ipAddress=" + ipAddress + ", deviceMac="
				+ deviceMac + ", deviceType=" + deviceType + "]";
	}
	
}
