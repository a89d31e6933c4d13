/*
 * Carries a list of LedSceneBean scenes as its data, on top of the fields from BaseJsonCode.
 */
package com.tortera.smarthome.code.light;

import com.tortera.smarthome.code.msg.BaseJsonCode;

import java.util.List;

public class OneLightBean extends BaseJsonCode
{
	private List<LedSceneBean> data;

	public OneLightBean()
	{
	}

	public OneLightBean(List<LedSceneBean> data)
	{
		this.data = data;
	}

	public List<LedSceneBean> getData()
	{
		return data;
	}

	public void setData(List<LedSceneBean> data)
	{
		this.data = data;
	}

	@Override
	public String toString()
	{
		// Prints only the list and leaves out the inherited msg and code.
		return "OneLightBean [data=" + data + "]";
	}
}
