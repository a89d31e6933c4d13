/*
 * Holds one LED scene's picture URLs, name, two float values, a switch int and numbering ints, and
 * can be passed between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must move all ten fields in exactly the same order and with the same
 * types. The reader rebuilds a bean through the no-argument constructor and the setters.
 */
package com.tortera.smarthome.code.light;

import android.os.Parcel;
import android.os.Parcelable;

public class LedSceneBean implements Parcelable
{
	private String picUrl;
	private int imageId;
	private float pct1;
	private int sw;
	private float pct2;
	private String selectPicUrl;
	private String name;
	private int groupNum;
	private int id;
	private int sort;

	public LedSceneBean()
	{
	}

	public LedSceneBean(String picUrl, int imageId, float pct1, int sw,
						float pct2,
						String selectPicUrl, String name, int groupNum, int id, int sort)
	{
		this.picUrl = picUrl;
		this.imageId = imageId;
		this.pct1 = pct1;
		this.sw = sw;
		this.pct2 = pct2;
		this.selectPicUrl = selectPicUrl;
		this.name = name;
		this.groupNum = groupNum;
		this.id = id;
		this.sort = sort;
	}

	public String getPicUrl()
	{
		return picUrl;
	}

	public void setPicUrl(String picUrl)
	{
		this.picUrl = picUrl;
	}

	public int getImageId()
	{
		return imageId;
	}

	public void setImageId(int imageId)
	{
		this.imageId = imageId;
	}

	public float getPct1()
	{
		return pct1;
	}

	public void setPct1(float pct1)
	{
		this.pct1 = pct1;
	}

	public int getSw()
	{
		return sw;
	}

	public void setSw(int sw)
	{
		this.sw = sw;
	}

	public float getPct2()
	{
		return pct2;
	}

	public void setPct2(float pct2)
	{
		this.pct2 = pct2;
	}

	public String getSelectPicUrl()
	{
		return selectPicUrl;
	}

	public void setSelectPicUrl(String selectPicUrl)
	{
		this.selectPicUrl = selectPicUrl;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getGroupNum()
	{
		return groupNum;
	}

	public void setGroupNum(int groupNum)
	{
		this.groupNum = groupNum;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getSort()
	{
		return sort;
	}

	public void setSort(int sort)
	{
		this.sort = sort;
	}

	@Override
	public String toString()
	{
		return "LedSceneBean [picUrl=" + picUrl + ", imageId=" + imageId + ", pct1="
				+ pct1 + ", sw=" + sw + ", pct2=" + pct2 + ", selectPicUrl="
				+ selectPicUrl
				+ ", name=" + name + ", groupNum=" + groupNum + ", id=" + id + ", sort="
				+ sort
				+ "]";
	}

	/**
	 * Returns 0 because no field holds a file descriptor, which is the one flag this value
	 * reports.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes the fields in a fixed type sequence: String, int, float, int, float, String, String,
	 * int, int, int. The flags argument i is ignored. A new field needs a write here and a read at
	 * the same position in createFromParcel, or every later value is read from the wrong slot.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		parcel.writeString(picUrl);
		parcel.writeInt(imageId);
		parcel.writeFloat(pct1);
		parcel.writeInt(sw);
		parcel.writeFloat(pct2);
		parcel.writeString(selectPicUrl);
		parcel.writeString(name);
		parcel.writeInt(groupNum);
		parcel.writeInt(id);
		parcel.writeInt(sort);
	}

	/**
	 * Android's Parcelable mechanism finds this static field by the name CREATOR to rebuild
	 * instances.
	 */
	public static final Parcelable.Creator<LedSceneBean> CREATOR
			= new Parcelable.Creator<LedSceneBean>()
	{
		@Override
		public LedSceneBean createFromParcel(Parcel parcel)
		{
			// Reads back in write order. For example, swapping the two readFloat calls would
			// silently exchange pct1 and pct2, because both are floats.
			LedSceneBean bean = new LedSceneBean();
			bean.setPicUrl(parcel.readString());
			bean.setImageId(parcel.readInt());
			bean.setPct1(parcel.readFloat());
			bean.setSw(parcel.readInt());
			bean.setPct2(parcel.readFloat());
			bean.setSelectPicUrl(parcel.readString());
			bean.setName(parcel.readString());
			bean.setGroupNum(parcel.readInt());
			bean.setId(parcel.readInt());
			bean.setSort(parcel.readInt());
			return bean;
		}

		@Override
		public LedSceneBean[] newArray(int i)
		{
			// Returns an array of i null elements, as the Creator contract requires.
			return new LedSceneBean[i];
		}
	};
}
