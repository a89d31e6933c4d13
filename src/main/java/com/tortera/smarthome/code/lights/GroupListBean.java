/*
 * Holds one light group: the values it is built from (pct1, pct2, sw, counts, names, image and URL
 * strings, macList), plus five fields that neither argument constructor sets (isAnimator, isDel,
 * isDrag, succNum, failNum). The short constructor fills six values, the long one fills all
 * seventeen, and every other field keeps the Java default until its setter runs. Only the setters
 * for succNum and failNum are synchronized, and they share this instance's lock.
 */
package com.tortera.smarthome.code.lights;

import java.util.List;

public class GroupListBean {

    /**
     * Defaults to 0 and is set only by the long constructor or setId, so a bean built with the
     * short constructor reports id 0.
     */
    private int id = 0;
    /**
     * isAnimator, isDel and isDrag start false and no argument constructor sets them, so a new
     * bean has all three false until their setters are called.
     */
    private boolean isAnimator = false;

    private boolean isDel = false;

    private boolean isDrag = false;
    /**
     * succNum and failNum start at 0. Neither argument constructor nor toString touches them, and
     * their setters are the only synchronized ones in the class.
     */
    private int succNum = 0;
    private int failNum = 0;

    /**
     * With the no-argument constructor, the numeric fields from here down are 0 or 0.0f and the
     * String and list fields are null.
     */
    private int    imageId;
    private float  pct1;
    private int    sw;
    private float  pct2;
    private int    earthHour;
    private int    subsetNum;
    private List<MacListBean> macList;
    private int    groupNum;
    private int    onlineNum;

    private String type;
    private String url;
    private String urlSelected;
    private String imageUrl;
    private String name;
    private String awayMode;	//局部离开模式
    private String time;//每个组计时


    public GroupListBean() {

    }

    /**
     * Sets only pct1, pct2, groupNum, onlineNum, name and macList, and the rest keep their
     * defaults (for example id 0, sw 0, type and url null). macList is stored as passed rather
     * than copied, so later changes the caller makes to that list show through getMacList.
     */
    public GroupListBean(float pct1, float pct2, int groupNum, int onlineNum, String name, List<MacListBean> macList) {
        super();
        this.pct1 = pct1;
        this.pct2 = pct2;
        this.groupNum = groupNum;
        this.onlineNum = onlineNum;
        this.name = name;
        this.macList = macList;
    }

    /**
     * Fills all seventeen data fields in one call. The parameter order follows the field order
     * except id, which comes last. The five state fields keep their defaults.
     */
    public GroupListBean(int imageId, float pct1, int sw, float pct2, int earthHour, int subsetNum,
                         List<MacListBean> macList, int groupNum, int onlineNum, String type, String url,
                         String urlSelected, String imageUrl, String name, String awayMode, String time, int id) {
        this.imageId = imageId;
        this.pct1 = pct1;
        this.sw = sw;
        this.pct2 = pct2;
        this.earthHour = earthHour;
        this.subsetNum = subsetNum;
        this.macList = macList;
        this.groupNum = groupNum;
        this.onlineNum = onlineNum;
        this.type = type;
        this.url = url;
        this.urlSelected = urlSelected;
        this.imageUrl = imageUrl;
        this.name = name;
        this.awayMode = awayMode;
        this.time = time;
        this.id = id;
    }

    public boolean isDrag() {
        return isDrag;
    }

    public void setDrag(boolean isDrag) {
        this.isDrag = isDrag;
    }

    public int getSuccNum() {
        return succNum;
    }

    /**
     * Synchronized on this bean, so concurrent calls to setSuccNum and setFailNum take turns.
     * getSuccNum and getFailNum read without taking that lock.
     */
    public synchronized void setSuccNum(int succNum) {
        this.succNum = succNum;
    }

    public int getFailNum() {
        return failNum;
    }

    /**
     * Uses the same lock as setSuccNum, because both methods synchronize on this instance.
     */
    public synchronized void setFailNum(int failNum) {
        this.failNum = failNum;
    }

    public boolean isAnimator() {
        return isAnimator;
    }

    public void setAnimator(boolean isAnimator) {
        this.isAnimator = isAnimator;
    }

    public boolean isDel() {
        return isDel;
    }

    public void setDel(boolean isDel) {
        this.isDel = isDel;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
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

    public int getEarthHour() {
        return earthHour;
    }

    public void setEarthHour(int earthHour) {
        this.earthHour = earthHour;
    }

    public int getSubsetNum() {
        return subsetNum;
    }

    public void setSubsetNum(int subsetNum) {
        this.subsetNum = subsetNum;
    }

    public List<MacListBean> getMacList() {
        return macList;
    }

    /**
     * Stores the reference without copying, and passing null makes getMacList return null.
     */
    public void setMacList(List<MacListBean> macList) {
        this.macList = macList;
    }

    public int getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }

    public int getOnlineNum() {
        return onlineNum;
    }

    public void setOnlineNum(int onlineNum) {
        this.onlineNum = onlineNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAwayMode() {
        return awayMode;
    }

    public void setAwayMode(String awayMode) {
        this.awayMode = awayMode;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Prints the seventeen data fields in the long constructor's parameter order, so
        // isAnimator, isDel, isDrag, succNum and failNum never appear in its output.
        return "GroupListBean [imageId=" + imageId + ", pct1=" + pct1 + ", sw=" + sw + ", pct2=" + pct2
            + ", earthHour=" + earthHour + ", subsetNum=" + subsetNum + ", macList=" + macList + ", groupNum="
            + groupNum + ", onlineNum=" + onlineNum + ", type=" + type + ", url=" + url + ", urlSelected="
            + urlSelected + ", imageUrl=" + imageUrl + ", name=" + name + ", awayMode=" + awayMode + ", time="
            + time + ", id=" + id;
    }

}
