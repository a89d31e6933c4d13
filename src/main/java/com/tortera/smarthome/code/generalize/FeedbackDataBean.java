/*
 * Wraps a single FeedbackBean as its data, next to the inherited msg and code; toString prints all
 * three.
 */
package com.tortera.smarthome.code.generalize;

import com.tortera.smarthome.code.msg.BaseJsonCode;

public class FeedbackDataBean extends BaseJsonCode
{
	/**
	 * Null until it is set; nothing here requires it to be present.
	 */
	private FeedbackBean data;

	public FeedbackDataBean()
	{
	}

	public FeedbackDataBean(FeedbackBean data)
	{
		this.data = data;
	}

	public FeedbackBean getData()
	{
		return data;
	}

	public void setData(FeedbackBean data)
	{
		this.data = data;
	}

	@Override
	public String toString()
	{
		return "FeedbackDataBean [data=" + data + ", getMsg()=" + getMsg()
				+ ", getCode()=" + getCode() + "]";
	}
}
