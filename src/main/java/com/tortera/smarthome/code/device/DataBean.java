/*
 * Holds one list of PowerStripListBean and one of PlugListBean, set through either constructor or
 * the setters. It stores the given list objects as they are, so callers share them with this bean.
 */
package com.tortera.smarthome.code.device;

import java.util.List;

public class DataBean
{

	private List<PowerStripListBean> powerStripList;
	private List<PlugListBean> plugList;

	public DataBean()
	{
	}

	public DataBean(List<PowerStripListBean> powerStripList,
					List<PlugListBean> plugList)
	{
		this.powerStripList = powerStripList;
		this.plugList = plugList;
	}

	public List<PowerStripListBean> getPowerStripList()
	{
		return powerStripList;
	}

	public void setPowerStripList(List<PowerStripListBean> powerStripList)
	{
		this.powerStripList = powerStripList;
	}

	public List<PlugListBean> getPlugList()
	{
		return plugList;
	}

	public void setPlugList(List<PlugListBean> plugList)
	{
		this.plugList = plugList;
	}

	@Override
	public String toString()
	{
		// Each list is printed through its own toString, so an unset list appears as "null".
		return "DataBean [powerStripList=" + powerStripList + ", plugList=" + plugList
				+ "]";
	}
}
