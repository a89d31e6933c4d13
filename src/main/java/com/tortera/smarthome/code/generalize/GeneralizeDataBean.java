/*
 * Wraps one GeneralizeBean as data, next to the msg and code inherited from BaseJsonCode, and
 * toString prints all three.
 */
package com.tortera.smarthome.code.generalize;

import com.tortera.smarthome.code.msg.BaseJsonCode;

public class GeneralizeDataBean extends BaseJsonCode
{
	/**
	 * Null after the no-argument constructor until setData runs.
	 */
	private GeneralizeBean data;

	public GeneralizeDataBean()
	{
	}

	public GeneralizeDataBean(GeneralizeBean data)
	{
		this.data = data;
	}

	public GeneralizeBean getData()
	{
		return data;
	}

	public void setData(GeneralizeBean data)
	{
		this.data = data;
	}

	@Override
	public String toString()
	{
		return "GeneralizeDataBean [data=" + data + ", getMsg()=" + getMsg()
				+ ", getCode()=" + getCode() + "]";
	}
}
