/*
 * Holds an id and four int dimming values with getters, setters and a toString that prints all
 * five fields in a fixed order.
 */
package com.tortera.smarthome.code;

public class PCT {

	/** ID */
	private int id;

	/** 调光值 */
	private int pct1;
	private int pct2;
	private int pct3;
	private int pct4;

	public PCT() {
		super();
	}

	/**
	 * This constructor leaves pct3 and pct4 at 0, so toString on such an object ends with pct3=0,
	 * pct4=0.
	 */
	public PCT(int id, int pct1, int pct2) {
		super();
		this.id = id;
		this.pct1 = pct1;
		this.pct2 = pct2;
	}

	public PCT(int id, int pct1, int pct2, int pct3, int pct4) {
		super();
		this.id = id;
		this.pct1 = pct1;
		this.pct2 = pct2;
		this.pct3 = pct3;
		this.pct4 = pct4;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPct1() {
		return pct1;
	}

	/**
	 * The setters store any int, and nothing here limits a value to a range.
	 */
	public void setPct1(int pct1) {
		this.pct1 = pct1;
	}

	public int getPct2() {
		return pct2;
	}

	public void setPct2(int pct2) {
		this.pct2 = pct2;
	}

	public int getPct3() {
		return pct3;
	}

	public void setPct3(int pct3) {
		this.pct3 = pct3;
	}

	public int getPct4() {
		return pct4;
	}

	public void setPct4(int pct4) {
		this.pct4 = pct4;
	}

	@Override
	public String toString() {
		return "PCT [id=" + id + ", pct1=" + pct1 + ", pct2=" + pct2
				+ ", pct3=" + pct3 + ", pct4=" + pct4 + "]";
	}

}
