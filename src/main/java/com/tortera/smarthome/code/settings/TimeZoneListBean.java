/*
 * Holds a list of TimerJsonCode entries as the data of a JSON response, next to the inherited
 * message and code.
 */
package com.tortera.smarthome.code.settings;

import com.tortera.smarthome.code.msg.BaseJsonCode;
import com.tortera.smarthome.code.msg.TimerJsonCode;

import java.util.List;

public class TimeZoneListBean extends BaseJsonCode {

	private List<TimerJsonCode> data;

	public TimeZoneListBean() {
		super();
	}

	/**
	 * msg and code go to the BaseJsonCode constructor before the list is stored.
	 */
	public TimeZoneListBean(String msg, int code, List<TimerJsonCode> data) {
		super(msg, code);
		this.data = data;
	}

	public List<TimerJsonCode> getData() {
		return data;
	}

	public void setData(List<TimerJsonCode> data) {
		this.data = data;
	}



	
	@Override
	public String toString() {
		// Only the list is printed; message and code are left out.
		return "TimeZoneListBean{" +
				"data=" + data +
				'}';
	}
}
