/*
 * Holds the same device-in-scene record as SceneSubsetListBean, except that the four channel
 * values are floats, so fractional levels such as 37.5 survive. It also adds a select field that
 * starts at -1. SceneSetupBean2 carries a list of these. Neither constructor sets select; only
 * setSelect changes it.
 */
package com.tortera.smarthome.code.scenesetup;

public class SceneSubsetListBean2 {
	
	/**
	 * Both constructors leave select at -1, and toString does not print it, so it can only be seen
	 * through getSelect.
	 */
	private int select=-1;
	private String data;
	private float pct1;
	private int sw;
	private float pct2;
	private float pct3;
	private float pct4;
	private int subSceneId;
	private int type;
	private int onLineState;
	private String url;
	private String urlSelected;
	private String name;//备注名
	private int status;
	
	public SceneSubsetListBean2() {}

	




	/**
	 * The parameter order matches SceneSubsetListBean's constructor, and int arguments widen to
	 * float without a cast, so 50 is stored as 50.0.
	 */
	public SceneSubsetListBean2(String data, float pct1, int sw, float pct2, float pct3, float pct4, int subSceneId,
			int type, int onLineState, String url, String urlSelected, String name, int status) {
		super();
		this.data = data;
		this.pct1 = pct1;
		this.sw = sw;
		this.pct2 = pct2;
		this.pct3 = pct3;
		this.pct4 = pct4;
		this.subSceneId = subSceneId;
		this.type = type;
		this.onLineState = onLineState;
		this.url = url;
		this.urlSelected = urlSelected;
		this.name = name;
		this.status = status;
	}




	public int getSelect() {
		return select;
	}




	/**
	 * Any int is accepted, and nothing resets the field back to -1 afterwards.
	 */
	public void setSelect(int select) {
		this.select = select;
	}




	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public float getPct1() {
		return pct1;
	}

	/**
	 * Any float is stored unchanged, including negative values and NaN; pct2 to pct4 behave the
	 * same.
	 */
	public void setPct1(float pct1) {
		this.pct1 = pct1;
	}

	public int getSw() {
		return sw;
	}

	public void setSw(int sw) {
		this.sw = sw;
	}

	public float getPct2() {
		return pct2;
	}

	public void setPct2(float pct2) {
		this.pct2 = pct2;
	}

	public float getPct3() {
		return pct3;
	}

	public void setPct3(float pct3) {
		this.pct3 = pct3;
	}

	public float getPct4() {
		return pct4;
	}

	public void setPct4(float pct4) {
		this.pct4 = pct4;
	}

	public int getSubSceneId() {
		return subSceneId;
	}

	public void setSubSceneId(int subSceneId) {
		this.subSceneId = subSceneId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOnLineState() {
		return onLineState;
	}

	public void setOnLineState(int onLineState) {
		this.onLineState = onLineState;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrlSelected() {
		return urlSelected;
	}

	public void setUrlSelected(String urlSelected) {
		this.urlSelected = urlSelected;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Prints the thirteen constructor fields under the same label text as SceneSubsetListBean,
		// with the channels in float form, for example pct1=50.0.
		return "SceneSubsetListBean [data=" + data + ", pct1=" + pct1 + ", sw=" + sw + ", pct2=" + pct2 + ", pct3="
				+ pct3 + ", pct4=" + pct4 + ", subSceneId=" + subSceneId + ", type=" + type + ", onLineState="
				+ onLineState + ", url=" + url + ", urlSelected=" + urlSelected + ", name=" + name + ", status="
				+ status + "]";
	}

}
