/*
 * Same shape as SceneSetupBean, but its list holds SceneSubsetListBean2 items, whose channel
 * values are floats.
 */
package com.tortera.smarthome.code.scenesetup;

import com.tortera.smarthome.code.msg.BaseJsonCode;

import java.util.List;

public class SceneSetupBean2 extends BaseJsonCode{
	private List<SceneSubsetListBean2> data;
	
	public SceneSetupBean2() {

	}

	public SceneSetupBean2(List<SceneSubsetListBean2> data) {
		super();
		this.data = data;
	}

	public List<SceneSubsetListBean2> getData() {
		return data;
	}

	public void setData(List<SceneSubsetListBean2> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// The list prints through SceneSubsetListBean2.toString, which leaves out the select
		// field.
		return "SceneSetupBean [data=" + data + ", toString()=" + super.toString() + "]";
	}

}
