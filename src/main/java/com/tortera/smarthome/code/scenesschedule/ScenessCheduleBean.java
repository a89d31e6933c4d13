/*
 * Holds the list payload of a JSON response, with the message and code kept by BaseJsonCode, so a
 * parser can fill it through the no-argument constructor and setters.
 */
package com.tortera.smarthome.code.scenesschedule;

import com.tortera.smarthome.code.msg.BaseJsonCode;

import java.util.List;

public class ScenessCheduleBean extends BaseJsonCode {

	private List<SceneTaskListBean> data;

	public ScenessCheduleBean() {
		super();
	}

	public ScenessCheduleBean(List<SceneTaskListBean> data) {
		super();
		this.data = data;
	}

	public List<SceneTaskListBean> getData() {
		return data;
	}

	public void setData(List<SceneTaskListBean> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// The text includes the list's own toString and then BaseJsonCode's toString for the
		// message and code part.
		return "ScenessCheduleBean [data=" + data + ", toString()="
				+ super.toString() + "]";
	}

}
