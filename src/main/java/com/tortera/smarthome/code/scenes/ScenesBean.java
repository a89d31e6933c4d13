/*
 * Pairs a list of DataScenesBean items with the msg and code inherited from BaseJsonCode. The list
 * is held by reference and may be null.
 */
package com.tortera.smarthome.code.scenes;

import com.tortera.smarthome.code.msg.BaseJsonCode;

import java.util.List;

/**
 * 界面场景返回数据
 *  场景
 */
public class ScenesBean extends BaseJsonCode{
	private List<DataScenesBean> data;
	
	public ScenesBean() {

	}

	public ScenesBean(List<DataScenesBean> data) {
		super();
		this.data = data;
	}

	public List<DataScenesBean> getData() {
		return data;
	}

	public void setData(List<DataScenesBean> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Appends super.toString(), whose text comes from BaseJsonCode.
		return "ScenesBean [data=" + data + ", toString()=" + super.toString() + "]";
	}

}
