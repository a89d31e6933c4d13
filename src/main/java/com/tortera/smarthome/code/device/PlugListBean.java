/*
 * Plain mutable record of one plug's values: a name, a mode string, a time string, a MAC, a URL,
 * an id and three ints, stored with no checks. The no-argument constructor leaves the ints at 0
 * and the strings at null until the setters run.
 */
package com.tortera.smarthome.code.device;

public class PlugListBean
{
	private String name;
	private int earthHour;
	private String awayMode;
	private int id;
	private String time;
	private int sw1;
	private String mac;
	private String url;
	private int sw2;

	public PlugListBean()
	{
	}

	/**
	 * The nine arguments follow the order that toString prints. Neighbouring same-typed pairs such
	 * as sw1 and sw2, or mac and url, compile without warning if swapped.
	 */
	public PlugListBean(String name, int earthHour, String awayMode, int id,
						String time, int sw1, String mac, String url, int sw2)
	{
		this.name = name;
		this.earthHour = earthHour;
		this.awayMode = awayMode;
		this.id = id;
		this.time = time;
		this.sw1 = sw1;
		this.mac = mac;
		this.url = url;
		this.sw2 = sw2;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getEarthHour()
	{
		return earthHour;
	}

	public void setEarthHour(int earthHour)
	{
		this.earthHour = earthHour;
	}

	public String getAwayMode()
	{
		return awayMode;
	}

	public void setAwayMode(String awayMode)
	{
		this.awayMode = awayMode;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public int getSw1()
	{
		return sw1;
	}

	public void setSw1(int sw1)
	{
		this.sw1 = sw1;
	}

	public String getMac()
	{
		return mac;
	}

	public void setMac(String mac)
	{
		this.mac = mac;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public int getSw2()
	{
		return sw2;
	}

	public void setSw2(int sw2)
	{
		this.sw2 = sw2;
	}

	@Override
	public String toString()
	{
		// Appends all nine fields in declaration order, with unset strings shown as "null".
		return "PlugListBean [name=" + name + ", earthHour=" + earthHour
				+ ", awayMode=" + awayMode
				+ ", id=" + id + ", time=" + time + ", sw1=" + sw1 + ", mac=" + mac
				+ ", url=" + url + ", sw2=" + sw2
				+ "]";
	}
}
