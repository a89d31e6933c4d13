/*
 * Groups the monthly power summary that MonthlyBean returns as its data. It holds a daily figure,
 * cost, online time and total, plus two lists of PositionPowerListBean entries. The lists are
 * stored and returned as references, so no copy sits between the caller and this object. Nothing
 * here computes the totals from the list entries; every value is set independently.
 */
package com.tortera.smarthome.code.power;

import java.util.List;

public class PowerDataBean {
	private int pct;//日均用电
	/**
	 * Null until set; an empty list and a null list are different states, and toString shows them
	 * as [] and null.
	 */
	private List<PositionPowerListBean> positionPowerList;
	private float cost;//总（月）费用
	/**
	 * Spelled onlineTime here but onLineTime in PositionPowerListBean, so the two getter names
	 * differ in case.
	 */
	private long onlineTime;//上线时常
	/**
	 * Named totals here, while the matching field in PositionPowerListBean is named total.
	 */
	private float totals;//总（月）用电
	private List<PositionPowerListBean> mainPowerList;
	
	public PowerDataBean() {
	}
	
	public PowerDataBean(int pct, List<PositionPowerListBean> positionPowerList, float cost, long onlineTime,
			float totals, List<PositionPowerListBean> mainPowerList) {
		super();
		this.pct = pct;
		// Keeps the caller's list object itself, so later changes the caller makes to the list
		// show up here.
		this.positionPowerList = positionPowerList;
		this.cost = cost;
		this.onlineTime = onlineTime;
		this.totals = totals;
		this.mainPowerList = mainPowerList;
	}
	
	public int getPct() {
		return pct;
	}
	public void setPct(int pct) {
		this.pct = pct;
	}
	/**
	 * Returns the stored list itself, so changes made through the returned list alter this bean's
	 * contents.
	 */
	public List<PositionPowerListBean> getPositionPowerList() {
		return positionPowerList;
	}
	public void setPositionPowerList(List<PositionPowerListBean> positionPowerList) {
		this.positionPowerList = positionPowerList;
	}
	public float getCost() {
		return cost;
	}
	public void setCost(float cost) {
		this.cost = cost;
	}
	public long getOnlineTime() {
		return onlineTime;
	}
	public void setOnlineTime(long onlineTime) {
		this.onlineTime = onlineTime;
	}
	public float getTotals() {
		return totals;
	}
	public void setTotals(float totals) {
		this.totals = totals;
	}
	public List<PositionPowerListBean> getMainPowerList() {
		return mainPowerList;
	}
	public void setMainPowerList(List<PositionPowerListBean> mainPowerList) {
		this.mainPowerList = mainPowerList;
	}
	@Override
	public String toString() {
		return "PowerDataBean [pct=" + pct + ", positionPowerList=" + positionPowerList + ", cost=" + cost
				+ ", onlineTime=" + onlineTime + ", totals=" + totals + ", mainPowerList=" + mainPowerList + "]";
	}
	
	
}
