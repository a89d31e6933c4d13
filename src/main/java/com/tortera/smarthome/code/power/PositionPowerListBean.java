/*
 * Holds one entry of the two PositionPowerListBean lists that PowerDataBean carries: a usage
 * figure, an image URL, a monthly total and cost, an online time, a display name and a position.
 * Fields are set either through setters after the no-argument constructor or all at once through
 * the seven-argument constructor. No field is checked or derived from another.
 */
package com.tortera.smarthome.code.power;

public class PositionPowerListBean {
	/**
	 * Because this is an int, assigning a fractional daily figure needs an explicit cast, which
	 * drops the fraction.
	 */
	private int pct;//日均用电
	private String imgUrl;
	private float total;//总（月）用电
	private float cost;//总（月）费用
	/**
	 * Note the capital L in onLineTime; PowerDataBean spells its matching field onlineTime.
	 */
	private long onLineTime;//上线时常
	private String name;//备注名
	private int position;//浮窗位置
	
	public PositionPowerListBean() {
	}
	
	/**
	 * Parameters follow field order, and total and cost are adjacent floats, so swapping them at a
	 * call site still compiles.
	 */
	public PositionPowerListBean(int pct, String imgUrl, float total, float cost, long onLineTime, String name,
			int position) {
		super();
		this.pct = pct;
		this.imgUrl = imgUrl;
		this.total = total;
		this.cost = cost;
		this.onLineTime = onLineTime;
		this.name = name;
		this.position = position;
	}

	public int getPct() {
		return pct;
	}

	public void setPct(int pct) {
		this.pct = pct;
	}


	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public float getTotal() {
		return total;
	}

	public void setTotal(float total) {
		this.total = total;
	}

	public float getCost() {
		return cost;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}

	public long getOnLineTime() {
		return onLineTime;
	}

	public void setOnLineTime(long onLineTime) {
		this.onLineTime = onLineTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Prints all seven fields in declaration order, with null strings shown as null.
	 */
	@Override
	public String toString() {
		return "PositionPowerListBean [pct=" + pct + ", imgUrl=" + imgUrl + ", total=" + total + ", cost=" + cost
				+ ", onLineTime=" + onLineTime + ", name=" + name + ", position=" + position + "]";
	}

}
