package com.tortera.smarthome.code.scenesschedule;

/**
 * One scheduled task of a scene or light group. Unlike TwoChangeBean, deviceId and data are kept
 * as Strings: data is "1" for a scene's ON task or "pct1,pct2" for a group's levels.
 */
public class SceneTaskListBean {

	private int id;
	private int type;
	private String deviceId;
	private String data;
	private String time;
	private String week;
	private int state;

	public SceneTaskListBean() {
		super();
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getData() {
		return data;
	}

	public String getTime() {
		return time;
	}

	public String getWeek() {
		return week;
	}

	public int getState() {
		return state;
	}

	@Override
	public String toString() {
		return "SceneTaskListBean [id=" + id + ", type=" + type + ", deviceId=" + deviceId
				+ ", data=" + data + ", time=" + time + ", week=" + week + ", state=" + state + "]";
	}

}
