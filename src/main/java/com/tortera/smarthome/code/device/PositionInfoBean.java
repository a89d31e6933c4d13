/*
 * Mutable holder for one position's status, naming, picture, usage, mode and time values, read and
 * written only through plain getters and setters with no validation. Two fields, positionPower and
 * currencyUnit, are typed Object, so any value can be stored and callers must check or cast what
 * they read back. toString lists every field.
 */
package com.tortera.smarthome.code.device;

public class PositionInfoBean
{
	private int imageId;
	private String statusDesc;
	private int onlineStatus;
	private int earthHour;
	private String description;
	/**
	 * Declared as Object rather than a concrete type, so a caller of the getter receives whatever
	 * was stored, possibly null, and must cast it.
	 */
	private Object positionPower;
	private String mac;
	private String picPath;
	private String name;
	/**
	 * A whole-number int, so it cannot hold a fractional amount; it defaults to 0.
	 */
	private int usedMoney;
	private String awayMode;
	private String time;
	private int position;
	private int id;
	/**
	 * Also typed Object, like positionPower; nothing here limits what it holds.
	 */
	private Object currencyUnit;
	private int status;

	/**
	 * Leaves every int at 0 and every reference, including the two Object fields, at null.
	 */
	public PositionInfoBean()
	{
	}

	/**
	 * Takes sixteen arguments in field order. Several neighbours share a type, such as
	 * onlineStatus and earthHour (int) or mac, picPath and name (String), so swapped arguments
	 * compile unnoticed.
	 */
	public PositionInfoBean(int imageId, String statusDesc, int onlineStatus,
							int earthHour, String description, Object positionPower,
							String mac, String picPath, String name, int usedMoney,
							String awayMode, String time, int position, int id,
							Object currencyUnit, int status)
	{
		this.imageId = imageId;
		this.statusDesc = statusDesc;
		this.onlineStatus = onlineStatus;
		this.earthHour = earthHour;
		this.description = description;
		this.positionPower = positionPower;
		this.mac = mac;
		this.picPath = picPath;
		this.name = name;
		this.usedMoney = usedMoney;
		this.awayMode = awayMode;
		this.time = time;
		this.position = position;
		this.id = id;
		this.currencyUnit = currencyUnit;
		this.status = status;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public int getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public int getEarthHour() {
		return earthHour;
	}

	public void setEarthHour(int earthHour) {
		this.earthHour = earthHour;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the stored reference itself, typed only as Object.
	 */
	public Object getPositionPower() {
		return positionPower;
	}

	public void setPositionPower(Object positionPower) {
		this.positionPower = positionPower;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUsedMoney() {
		return usedMoney;
	}

	public void setUsedMoney(int usedMoney) {
		this.usedMoney = usedMoney;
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

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Object getCurrencyUnit() {
		return currencyUnit;
	}

	public void setCurrencyUnit(Object currencyUnit) {
		this.currencyUnit = currencyUnit;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// The concatenation calls toString on the two Object fields implicitly and prints "null"
		// when they are unset.
		return "PositionInfoBean [imageId=" + imageId + ", statusDesc="
				+ statusDesc + ", onlineStatus=" + onlineStatus + ", earthHour="
				+ earthHour + ", description=" + description + ", positionPower="
				+ positionPower + ", mac=" + mac + ", picPath=" + picPath
				+ ", name=" + name + ", usedMoney=" + usedMoney + ", awayMode="
				+ awayMode + ", time=" + time + ", position=" + position + ", id="
				+ id + ", currencyUnit=" + currencyUnit + ", status=" + status
				+ "]";
	}
}
