package com.tortera.smarthome.code.device;

import com.tortera.smarthome.code.msg.BaseJsonCode;

/**
 * The device list reply: the inherited code and msg plus the plug and power strip lists in data.
 */
public class DeviceBean extends BaseJsonCode
{
	private DataBean data;

	public DeviceBean()
	{
	}

	public DataBean getData()
	{
		return data;
	}

	@Override
	public String toString()
	{
		return "DeviceBean [data=" + data + ", getMsg()=" + getMsg()
				+ ", getCode()=" + getCode() + "]";
	}
}
