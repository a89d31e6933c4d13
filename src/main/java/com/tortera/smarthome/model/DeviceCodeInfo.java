/*
 * Holds one device-model entry: a message string and an int icon resource id, both set through the
 * two-argument constructor; icon has no setter, so it cannot change afterwards.
 */
package com.tortera.smarthome.model;

/**
 * 设备型号信息
 *
 */

public class DeviceCodeInfo {
	private String msg;
	//图片id资源
	private int icon;
	
	public DeviceCodeInfo(){
		
	}
	public DeviceCodeInfo(String msg,int icon){
		this.msg = msg;
		this.icon = icon;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public int getIcon() {
		return icon;
	}
	@Override
	public String toString() {
		return "AddDeviceCode [msg=" + msg + ", icon=" + icon + "]";
	}
	
}
