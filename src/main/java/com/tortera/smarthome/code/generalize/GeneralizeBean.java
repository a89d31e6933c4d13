/*
 * Product detail data with no setters, so every value arrives through the fields and stays as
 * read. The getters hand back the two lists by reference, so a caller that changes them changes
 * this object.
 */
package com.tortera.smarthome.code.generalize;

import java.util.List;

/**
 * One product's detail page. isNew and isSale are 1 to show their badges; availability and price
 * are display texts.
 */
public class GeneralizeBean
{
	private String name;
	private String content;
	private List<String> property;
	private String availability;
	private String price;
	/**
	 * Null when nothing filled the field, so a caller must check before iterating.
	 */
	private List<String> imgUrls;
	/**
	 * Kept as int rather than boolean: 1 shows the badge, and any other value, the default 0
	 * included, leaves it hidden.
	 */
	private int isNew;
	private int isSale;

	public GeneralizeBean()
	{
	}

	public String getName()
	{
		return name;
	}

	public String getContent()
	{
		return content;
	}

	public List<String> getProperty()
	{
		return property;
	}

	public String getAvailability()
	{
		return availability;
	}

	public String getPrice()
	{
		return price;
	}

	public List<String> getImgUrls()
	{
		return imgUrls;
	}

	public int getIsNew()
	{
		return isNew;
	}

	public int getIsSale()
	{
		return isSale;
	}

	@Override
	public String toString()
	{
		return "GeneralizeBean [name=" + name + ", content=" + content
				+ ", property=" + property + ", availability=" + availability
				+ ", price=" + price + ", imgUrls=" + imgUrls + ", isNew=" + isNew
				+ ", isSale=" + isSale + "]";
	}
}
