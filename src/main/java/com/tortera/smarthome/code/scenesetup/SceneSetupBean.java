/*
 * Carries a list of SceneSubsetListBean devices as the data payload, beside BaseJsonCode's
 * inherited fields. The list is stored as given.
 */
package com.tortera.smarthome.code.scenesetup;

import com.tortera.smarthome.code.msg.BaseJsonCode;

import java.util.List;

public class SceneSetupBean extends BaseJsonCode{
	private List<SceneSubsetListBean> data;
	
	public SceneSetupBean() {

	}

	public SceneSetupBean(List<SceneSubsetListBean> data) {
		super();
		this.data = data;
	}

	public List<SceneSubsetListBean> getData() {
		return data;
	}

	public void setData(List<SceneSubsetListBean> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// The inherited part of the output comes from BaseJsonCode's toString.
		return "SceneSetupBean [data=" + data + ", toString()=" + super.toString() + "]";
	}

}
