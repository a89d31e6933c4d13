/*
 * Carries one PowerDataBean as its data payload, beside the msg and code inherited from
 * BaseJsonCode.
 */
package com.tortera.smarthome.code.power;

import com.tortera.smarthome.code.msg.BaseJsonCode;

public class MonthlyBean extends BaseJsonCode{
	/**
	 * This stays null unless a constructor argument or setData supplies it, in which case toString
	 * prints data=null.
	 */
	private PowerDataBean data;
	public MonthlyBean() {
	}
	
	public MonthlyBean(PowerDataBean data) {
		super();
		this.data = data;
	}

	public PowerDataBean getData() {
		return data;
	}
	public void setData(PowerDataBean data) {
		this.data = data;
	}
	@Override
	public String toString() {
		return "MonthlyBean [data=" + data + ", getMsg()=" + getMsg() + ", getCode()=" + getCode() + "]";
	}
	
}
