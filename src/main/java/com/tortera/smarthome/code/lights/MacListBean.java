/*
 * A plain mutable holder for two strings and four ints. It is filled either by the no-argument
 * constructor followed by setters, or in one step by the six-argument constructor. No value is
 * checked, so any int and any null string is stored as given, and toString prints every field in
 * declaration order.
 */
package com.tortera.smarthome.code.lights;

/**
 * 设备Mac列表
 *
 */
public class MacListBean {
	private String data;
	private int pct1;
	private int sw;
	private int pct2;
	private int type;
	private String mac;
	
	/**
	 * Leaves data and mac null and the four ints at 0 until the setters run.
	 */
	public MacListBean() {}

	/**
	 * Arguments follow the field order, with sw placed between pct1 and pct2, so positional call
	 * sites must keep that order.
	 */
	public MacListBean(String data, int pct1, int sw, int pct2, int type, String mac) {
		super();
		this.data = data;
		this.pct1 = pct1;
		this.sw = sw;
		this.pct2 = pct2;
		this.type = type;
		this.mac = mac;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getPct1() {
		return pct1;
	}

	public void setPct1(int pct1) {
		this.pct1 = pct1;
	}

	public int getSw() {
		return sw;
	}

	public void setSw(int sw) {
		this.sw = sw;
	}

	public int getPct2() {
		return pct2;
	}

	public void setPct2(int pct2) {
		this.pct2 = pct2;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	@Override
	public String toString() {
		return "MacListBean [data=" + data + ", pct1=" + pct1 + ", sw=" + sw + ", pct2=" + pct2 + ", type=" + type + ", mac=" + mac + "]";
	}

}
