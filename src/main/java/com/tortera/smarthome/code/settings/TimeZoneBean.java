/*
 * Carries one time-zone entry, a list of entries and a device time as a JSON response body on top
 * of the message and code of BaseJsonCode; each field can be filled by its setter.
 */
package com.tortera.smarthome.code.settings;

import com.tortera.smarthome.code.msg.BaseJsonCode;
import com.tortera.smarthome.code.msg.TimerJsonCode;

import java.util.List;

public class TimeZoneBean extends BaseJsonCode {

	private TimerJsonCode data ;
	private List<TimerJsonCode> timezoneList;
	private long deviceTime;

	public TimeZoneBean() {
		super();
	}
	
	/**
	 * This constructor leaves timezoneList null; only setTimezoneList fills it.
	 */
	public TimeZoneBean(TimerJsonCode data, long deviceTime) {
		super();
		this.data = data;
		this.deviceTime = deviceTime;
	}

	public TimerJsonCode getData() {
		return data;
	}


	public void setData(TimerJsonCode data) {
		this.data = data;
	}


	public List<TimerJsonCode> getTimezoneList() {
		return timezoneList;
	}

	public void setTimezoneList(List<TimerJsonCode> timezoneList) {
		this.timezoneList = timezoneList;
	}

	public long getDeviceTime() {
		return deviceTime;
	}

	public void setDeviceTime(long deviceTime) {
		this.deviceTime = deviceTime;
	}
	
	@Override
	public String toString() {
		// timezoneList is not printed here, so a log of this bean does not show whether the list
		// was set.
		return "TimeZoneBean [data=" + data + ", deviceTime="
				+ deviceTime + ", getMsg()=" + getMsg() + ", getCode()="
				+ getCode() + "]";
	}

	
	

}
