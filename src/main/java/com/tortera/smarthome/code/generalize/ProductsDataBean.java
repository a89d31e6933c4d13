package com.tortera.smarthome.code.generalize;

import com.tortera.smarthome.code.msg.BaseJsonCode;

import java.util.List;

/**
 * Adds the product list to the inherited code and msg. data stays null until set.
 */
public class ProductsDataBean extends BaseJsonCode
{
	private List<ProductsBean> data;

	public ProductsDataBean()
	{
	}

	public List<ProductsBean> getData()
	{
		return data;
	}

	@Override
	public String toString()
	{
		return "ProductsDataBean [data=" + data + ", getMsg()=" + getMsg()
				+ ", getCode()=" + getCode() + "]";
	}
}
