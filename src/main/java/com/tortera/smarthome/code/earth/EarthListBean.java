/*
 * Response holder that adds a list of EarthBean to the msg and code values inherited from
 * BaseJsonCode.
 */
package com.tortera.smarthome.code.earth;

import com.tortera.smarthome.code.msg.BaseJsonCode;

import java.util.List;

public class EarthListBean extends BaseJsonCode
{
	private List<EarthBean> data;

	public EarthListBean()
	{
	}

	public EarthListBean(List<EarthBean> data)
	{
		this.data = data;
	}

	public List<EarthBean> getData()
	{
		return data;
	}

	public void setData(List<EarthBean> data)
	{
		this.data = data;
	}

	@Override
	public String toString()
	{
		// Prints the inherited msg and code as well as the list.
		return "EarthListBean [data=" + data + ", getMsg()=" + getMsg()
				+ ", getCode()=" + getCode() + "]";
	}
}
