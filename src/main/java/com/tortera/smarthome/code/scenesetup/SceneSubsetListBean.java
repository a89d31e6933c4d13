/*
 * Describes one device inside a scene: its Mac address in data, four channel values and a master
 * switch as ints, its index, type, online state, two icon URLs, a display name and a status flag.
 * SceneSetupBean holds a list of these as its payload. Values are stored as given, with no range
 * checks, either one by one through setters after the no-argument constructor or all together
 * through the thirteen-argument constructor.
 */
package com.tortera.smarthome.code.scenesetup;

/**
 * 一个场景参数
 *
 */
public class SceneSubsetListBean {
	/** 场景里的一个设备Mac地址 */
	private String data;
	/** 此mac设备第一路开关量 */
	private int pct1;
	/** 此mac设备总开关 */
	private int sw;
	/** 此mac设备第二路开关量 */
	private int pct2;
	/**  此mac设备第三路开关量 */
	private int pct3;
	/**此mac设备第四路开关量 */
	private int pct4;
	/** 这是第几个设备 subSceneId */
	private int subSceneId;
	/** 这个设备的类型 */
	private int type;
	/** 此mac设备在线状态 */
	private int onLineState;
	/** 此mac设备Url */
	private String url;
	/** 此mac设备是否选中图标地址 */ 	
	private String urlSelected;
	/** 备注名 */
	private String name;//备注名
	/** 此mac设备禁用/启用签名 */
	private int status;
	
	/**
	 * Every int starts at 0 and every String at null until a setter runs.
	 */
	public SceneSubsetListBean() {}
/** 
 * 场景里的一个设备
 * @param data：场景里的一个设备Mac地址
 * @param pct1
 * @param sw 总开关
 * @param pct2
 * @param pct3
 * @param pct4
 * @param subSceneId
 * @param type
 * @param onLineState
 * @param url：此mac设备Url
 * @param urlSelected：此mac设备是否选中图标地址
 * @param name
 * @param status
 */
	public SceneSubsetListBean(String data, int pct1, int sw, int pct2, int pct3, int pct4, int subSceneId, int type,
			int onLineState, String url, String urlSelected, String name, int status) {
		// The assignments follow parameter order, which places sw between pct1 and pct2 rather
		// than after the four channels, so positional calls must match that layout.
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

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getPct1() {
		return pct1;
	}

	/**
	 * Any int is accepted, including negative values or values beyond what a channel might use;
	 * the same holds for pct2 to pct4 and sw.
	 */
	public void setPct1(int pct1) {
		this.pct1 = pct1;
	}

	public int getSw() {
		return sw;
	}

	public void setSw(int sw) {
		this.sw = sw;
	}

	public int getPct2() {
		return pct2;
	}

	public void setPct2(int pct2) {
		this.pct2 = pct2;
	}

	public int getPct3() {
		return pct3;
	}

	public void setPct3(int pct3) {
		this.pct3 = pct3;
	}

	public int getPct4() {
		return pct4;
	}

	public void setPct4(int pct4) {
		this.pct4 = pct4;
	}

	public int getSubSceneId() {
		return subSceneId;
	}

	/**
	 * Nothing here checks that subSceneId is unique within a scene, so duplicate indices are
	 * stored without complaint.
	 */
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

	/**
	 * Only the raw int is kept; its meaning is not decided anywhere in this class.
	 */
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

	/**
	 * Like the other ints, status is stored without checking it against a fixed set of values.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Prints all thirteen fields in declaration order, with null strings shown as null.
		return "SceneSubsetListBean [data=" + data + ", pct1=" + pct1 + ", sw=" + sw + ", pct2=" + pct2 + ", pct3="
				+ pct3 + ", pct4=" + pct4 + ", subSceneId=" + subSceneId + ", type=" + type + ", onLineState="
				+ onLineState + ", url=" + url + ", urlSelected=" + urlSelected + ", name=" + name + ", status="
				+ status + "]";
	}

}
