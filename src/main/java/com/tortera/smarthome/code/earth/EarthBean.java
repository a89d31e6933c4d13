package com.tortera.smarthome.code.earth;

/**
 * One device of the Earth Hour list. status 1 means selected; omline (spelled so in the reply)
 * 0 means offline.
 */
public class EarthBean
{
	private int type;
	private String device;
	private String name;
	private String url;
	private int omline;
	private int status;

	public EarthBean()
	{
	}

	public int getType()
	{
		return type;
	}

	public String getDevice()
	{
		return device;
	}

	public String getName()
	{
		return name;
	}

	public String getUrl()
	{
		return url;
	}

	public int getOmline()
	{
		return omline;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	@Override
	public String toString()
	{
		return "EarthBean [type=" + type + ", device=" + device + ", name=" + name
				+ ", url=" + url + ", omline=" + omline + ", status=" + status + "]";
	}
}
