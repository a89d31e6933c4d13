package com.tortera.smarthome.code.nest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One device of a Nest rule, passed between the two rule screens and sent as an element of the
 * devices JSON array. state is "0"/"1", or "pct1,pct2" for a shade (type 4); data is the device
 * mac, as in NestDeviceBean.
 */
public class DevicesParcelableCode implements Parcelable {
    private String state;
    private String data;
    private String status;
    private int type;

    public DevicesParcelableCode(String state, String data, String status, int type) {
        super();
        this.state = state;
        this.data = data;
        this.status = status;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the reads in CREATOR.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(state);
        parcel.writeString(data);
        parcel.writeString(status);
        parcel.writeInt(type);
    }

    public static final Parcelable.Creator<DevicesParcelableCode> CREATOR = new Parcelable.Creator<DevicesParcelableCode>() {
        @Override
        public DevicesParcelableCode createFromParcel(Parcel parcel) {
            return new DevicesParcelableCode(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt());
        }

        @Override
        public DevicesParcelableCode[] newArray(int size) {
            return new DevicesParcelableCode[size];
        }
    };

    @Override
    public String toString() {
        return "DevicesParcelableCode [state=" + state + ", data=" + data + ", status=" + status + ", type=" + type + "]";
    }

}
