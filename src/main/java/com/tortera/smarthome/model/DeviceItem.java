/*
 * Data holder for one row of a device list, built in one of two shapes. The ten- and
 * eleven-argument constructors fill a device row: type, online status, picture path, info, timer,
 * away mode, switch state, foliage, id, mac and optionally position. The five-argument constructor
 * builds a title row, with oneTitleOpen set true plus oneTitle, pen, id, mac and level. Readers
 * tell the two shapes apart through isOneTitleOpen. Selection, enabled flag, sort index, level and
 * group are set afterwards through setters. No field is validated.
 */
package com.tortera.smarthome.model;

/**
 * 设备信息ItemModel
 */
public class DeviceItem {

	/**
	 * False for device rows; only the title-row constructor sets it true.
	 */
	private boolean oneTitleOpen = false;
	private String oneTitle;
	private boolean pen;

	private int onlineStatus = 0;//在线状态
	private String picPath;//type图片路径
	/**
	 * info, timer and awayMode start as empty strings, but the device-row constructors overwrite
	 * them with whatever is passed, including null.
	 */
	private String info = "";// 设备信息
	private String timer = "";// 定时信息
	private String awayMode = "";// 离家模式信息
	private boolean open = false;// 开关状态 默认都是关的
	private int foliage = 0;// 集控情况
	private boolean selected = false;// 是否选中
	private boolean enabled = false;// 是否使能

	private int type;// 设备类型
	private int id;//设备ID
	private String mac;//设备mac
	private int position;//设备位置
	private int sortIndex;//排序属性

	private int level;


	/**
	 * Device-row constructor with a position. Fields not passed here (selected, enabled,
	 * sortIndex, group, level, oneTitle, pen) keep their defaults.
	 */
	public DeviceItem(int type, int onlineStatus, String picPath,
			String info, String timer, String awayMode, boolean open, int id,
			String mac, int position, int foliage) {
		oneTitleOpen = false;
		this.type = type;
		this.onlineStatus = onlineStatus;
		this.picPath = picPath;
		this.info = info;
		this.timer = timer;
		this.awayMode = awayMode;
		this.open = open;
		this.foliage = foliage;
		this.id = id;
		this.mac = mac;
		this.position = position;
	}
	/**
	 * Same as the eleven-argument constructor but without position, which stays 0.
	 */
	public DeviceItem(int type, int onlineStatus, String picPath,
					  String info, String timer, String awayMode, boolean open, int id,
					  String mac, int foliage) {
		oneTitleOpen = false;
		this.type = type;
		this.onlineStatus = onlineStatus;
		this.picPath = picPath;
		this.info = info;
		this.timer = timer;
		this.awayMode = awayMode;
		this.open = open;
		this.foliage = foliage;
		this.id = id;
		this.mac = mac;
	}
	/**
	 * Leaves every field at its initializer, so oneTitleOpen stays false and the info strings stay
	 * empty.
	 */
	public DeviceItem() {
		super();
	}

	/**
	 * Title-row constructor. Device fields such as type, onlineStatus and open keep their
	 * defaults: 0, false, empty strings and a null picPath.
	 */
	public DeviceItem(String oneTitle, boolean pen, int id, String mac, int level) {
		this.oneTitleOpen = true;
		this.oneTitle = oneTitle;
		this.pen = pen;
		this.id = id;
		this.mac = mac;
		this.level = level;
	}

	public void setGroup(int group){
		this.group = group;
	}
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	/**
	 * 所在群组号
	 */
	private int group;

	/**
	 * 是否选中
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * 设置是否选中
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * 是否使能
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * 设置是否使能
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public int getType() {
		return type;
	}



	public boolean isOneTitleOpen() {
		return oneTitleOpen;
	}


	public String getOneTitle() {
		return oneTitle;
	}



	public void setOneTitle(String oneTitle) {
		this.oneTitle = oneTitle;
	}

	public boolean isPen() {
		return pen;
	}




	public int getOnlineStatus() {
		return onlineStatus;
	}


	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getTimer() {
		return timer;
	}

	public void setTimer(String timer) {
		this.timer = timer;
	}

	public String getAwayMode() {
		return awayMode;
	}

	public void setAwayMode(String awayMode) {
		this.awayMode = awayMode;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public int getFoliage() {
		return foliage;
	}

	
	public int getId() {
		return id;
	}



	public String getMac() {
		return mac;
	}


	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getPosition() {
		return position;
	}



	/**
	 * Prints only the constructor-filled fields; type, selected, enabled, sortIndex, group and
	 * level are left out.
	 */
	@Override
	public String toString() {
		return "OneFragModel3 [isOpenOneTitle=" + oneTitleOpen
				+ ", oneTitle=" + oneTitle + ", isPen=" + pen
				+ ", onlineStatus=" + onlineStatus + ", picPath="
				+ picPath + ", info=" + info + ", timer=" + timer
				+ ", awayMode=" + awayMode + ", isOpen=" + open
				+ ", foliage=" + foliage + ", id=" + id + ", mac=" + mac
				+ ", position=" + position + "]";
	}

}
