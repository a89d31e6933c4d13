/*
 * Wraps a single PriceDataBean as the data of a JSON response, next to the message and code
 * inherited from BaseJsonCode.
 */
package com.tortera.smarthome.code.settings;

import com.tortera.smarthome.code.msg.BaseJsonCode;

public class PriceBean extends BaseJsonCode {

	private PriceDataBean data;

	public PriceBean() {
		super();
	}

	public PriceBean(PriceDataBean data) {
		super();
		this.data = data;
	}

	public PriceDataBean getData() {
		return data;
	}

	public void setData(PriceDataBean data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Message and code come from the inherited getters, not from the parent's toString.
		return "PriceBean [data=" + data + ", getMsg()=" + getMsg()
				+ ", getCode()=" + getCode() + "]";
	}

}
