package com.tortera.smarthome.code.scenes;

/**
 * One scene of the scene list. status 1 marks the active scene; time is empty when the scene has
 * no timer.
 */
public class DataScenesBean {
	private int id;
	private String name;
	private String time;
	private String url;
	private int status;

	public DataScenesBean() {}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "DataScenesBean [id=" + id + ", name=" + name + ", time=" + time + ", url=" + url + ", status=" + status + "]";
	}

}
