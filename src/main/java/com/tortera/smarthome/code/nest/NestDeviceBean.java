/*
 * Holds one Nest device entry as thirteen plain fields: a String data value, four floats pct1 to
 * pct4, and int and String values such as sw, type, onLineState, status, name and two URL strings.
 * It has no logic beyond storage. The full constructor sets every field, and the no-argument
 * constructor leaves the numbers at 0 or 0.0f and the Strings null.
 */
package com.tortera.smarthome.code.nest;

public class NestDeviceBean {
    /**
     * Unlike the wrapper beans, where data is the payload object, here data is a plain String
     * field of the device itself.
     */
    private String data;
    private float  pct1;
    private int    sw;
    private float  pct2;
    private float  pct3;
    private float  pct4;
    private int    subSceneId;
    private int    type;
    private int    onLineState;
    private String url;
    private String urlSelected;
    private String name;
    private int    status;

    public NestDeviceBean() {
        super();
    }

    /**
     * The parameters follow the field declaration order exactly, so two adjacent float arguments
     * (pct1 then pct2, or pct3 then pct4) swapped by mistake still compile.
     */
    public NestDeviceBean(String data, float pct1, int sw, float pct2, float pct3, float pct4, int subSceneId, int type, int onLineState, String url, String urlSelected, String name, int status) {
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

    public float getPct1() {
        return pct1;
    }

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
        // Includes all thirteen fields in declaration order, so it can be used to compare two
        // device entries field by field.
        return "NestDeviceBean [data=" + data + ", pct1=" + pct1 + ", sw=" + sw + ", pct2=" + pct2 + ", pct3="
            + pct3 + ", pct4=" + pct4 + ", subSceneId=" + subSceneId + ", type=" + type + ", onLineState="
            + onLineState + ", url=" + url + ", urlSelected=" + urlSelected + ", name=" + name + ", status="
            + status + "]";
    }

}
