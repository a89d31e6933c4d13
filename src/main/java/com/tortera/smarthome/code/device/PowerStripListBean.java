package com.tortera.smarthome.code.device;

import java.util.List;

/**
 * One power strip with its sockets in positionInfo.
 */
public class PowerStripListBean
{
	/**
	 * The upper-case name makes the accessor getID, as in ProductsBean.
	 */
	private int ID;
	private String name;
	private String mac;
	private List<PositionInfoBean> positionInfo;

	public PowerStripListBean()
	{
	}

	public int getID()
	{
		return ID;
	}

	public String getName()
	{
		return name;
	}

	public String getMac()
	{
		return mac;
	}

	public List<PositionInfoBean> getPositionInfo()
	{
		return positionInfo;
	}

	@Override
	public String toString()
	{
		return "PowerStripListBean [ID=" + ID + ", name=" + name + ", mac=" + mac
				+ ", positionInfo=" + positionInfo + "]";
	}
}
