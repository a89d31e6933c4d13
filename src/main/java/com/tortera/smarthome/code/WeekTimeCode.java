/*
 * Holds one scheduled time entry (a week byte, hour, minute, on/off and check flags, two
 * percentages and a progress flag) plus id, type and device id, and passes it between Android
 * components through Parcel. The percentage constructor derives on_off from pct1 and pct2, while
 * the other constructors take it directly. writeToParcel and CREATOR must keep the same field
 * order, because Parcel reads are positional.
 */
package com.tortera.smarthome.code;

import android.os.Parcel;
import android.os.Parcelable;

public class WeekTimeCode implements Parcelable {

	private int id;
	private int type;
	private String deviceId;
	private int on_off;
	private byte week;
	private int hour;
	private int minute;
	private int checkable;
	private float pct1 = 0;
	private float pct2 = 0;
	private int isProgress = 0;

	public WeekTimeCode(){

	}

	/**
	 * Sets only the five schedule fields; id, type and deviceId keep their defaults of 0, 0 and
	 * null.
	 */
	public WeekTimeCode(int on_off, byte week, int hour, int minute,int checkable){
		this.on_off = on_off;
		this.week = week;
		this.hour = hour;
		this.minute = minute;
		this.checkable = checkable;
	}

	/**
	 * on_off is derived rather than passed: pct1 0.5 with pct2 0 gives 1, and both 0 gives 0.
	 * isProgress stays 0.
	 */
	public WeekTimeCode(int id, int type, String deviceId, byte week, int hour, int minute,int checkable, float pct1, float pct2){
	    this.pct1 = pct1;
	    this.pct2 = pct2;
	    // switched on when either percentage is non-zero
	    this.on_off = (pct1 != 0 || pct2 != 0) ? 1 : 0;
	    this.week = week;
	    this.hour = hour;
	    this.minute = minute;
	    this.checkable = checkable;
        this.id = id;
        this.type = type;
        this.deviceId = deviceId;
    }

	/**
	 * Chains to the five-argument constructor first, then adds the identity fields; pct1 and pct2
	 * stay 0 and on_off is kept as given.
	 */
	public WeekTimeCode(int id, int type, String deviceId, int on_off, byte week, int hour,int minute,int checkable){
		this(on_off, week, hour, minute, checkable);
		this.id = id;
		this.type = type;
		this.deviceId = deviceId;
	}

	public int getIsProgress(){
		return isProgress;
	}

	public void setIsProgress(int isProgress){
		this.isProgress = isProgress;
	}

	public int getId(){
		return id;
	}

	public void setId(int id){
		this.id = id;
	}

	public int getType(){
		return type;
	}

	public void setType(int type){
		this.type = type;
	}

	public String getDeviceId(){
		return deviceId;
	}

	public void setDeviceId(String deviceId){
		this.deviceId = deviceId;
	}

	public int getOn_off() {
		return on_off;
	}

	public void setOn_off(int on_off) {
		this.on_off = on_off;
	}

	public byte getWeek() {
		return week;
	}

	public void setWeek(byte week) {
		this.week = week;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getCheckable() {
		return checkable;
	}

	public void setCheckable(int checkable) {
		this.checkable = checkable;
	}

	public float getPct1() {
        return pct1;
    }

    public void setPct1(float pct1) {
        this.pct1 = pct1;
    }

    public float getPct2() {
        return pct2;
    }

    public void setPct2(float pct2) {
        this.pct2 = pct2;
    }

    @Override
    public String toString() {
        return "WeekTimeCode [id=" + id + ", type=" + type + ", deviceId=" + deviceId + ", on_off=" + on_off + ", week=" + week + ", hour=" + hour + ", minute=" + minute + ", checkable="
                + checkable + ", pct1=" + pct1 + ", pct2=" + pct2 + "]";
    }

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Only these eight fields are written. id, type and deviceId are not, so an object rebuilt
		// from the parcel has them at 0, 0 and null.
		out.writeInt(on_off);
		out.writeByte(week);
		out.writeInt(hour);
		out.writeInt(minute);
		out.writeInt(checkable);
		out.writeFloat(pct1);
		out.writeFloat(pct2);
		out.writeInt(isProgress);
	}

	/**
	 * Reads back in exactly the write order of writeToParcel; reordering either side shifts every
	 * later value into the wrong field.
	 */
	public static final Parcelable.Creator<WeekTimeCode> CREATOR = new Parcelable.Creator<WeekTimeCode>() {
	public WeekTimeCode createFromParcel(Parcel in) {
		WeekTimeCode w = new WeekTimeCode();
		w.on_off = in.readInt();
		w.week = in.readByte();
		w.hour = in.readInt();
		w.minute = in.readInt();
		w.checkable = in.readInt();
		w.pct1 = in.readFloat();
		w.pct2 = in.readFloat();
		w.isProgress = in.readInt();
		return w;
	}
	public WeekTimeCode[] newArray(int size) {
		return new WeekTimeCode[size];
	}
	};

}
