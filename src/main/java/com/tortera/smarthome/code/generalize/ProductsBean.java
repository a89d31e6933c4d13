/*
 * Plain mutable record for one product entry: an image URL, a name, an ID, a sort value and three
 * int flags, stored without checks.
 */
package com.tortera.smarthome.code.generalize;

public class ProductsBean
{
	private String indexImgUrl;
	private String name;
	/**
	 * isSale, isNew and isService are ints, not booleans, so any integer is accepted and no range
	 * is enforced here.
	 */
	private int isSale;
	/**
	 * An upper-case field with getID and setID accessors, so JavaBeans tooling derives the
	 * property name "ID" rather than "id".
	 */
	private int ID;
	private int sort;
	private int isNew;
	private int isService;

	public ProductsBean()
	{
	}

	/**
	 * The arguments follow field order. The five int arguments after name are easy to transpose
	 * without a compile error.
	 */
	public ProductsBean(String indexImgUrl, String name, int isSale, int ID,
						int sort, int isNew, int isService)
	{
		this.indexImgUrl = indexImgUrl;
		this.name = name;
		this.isSale = isSale;
		this.ID = ID;
		this.sort = sort;
		this.isNew = isNew;
		this.isService = isService;
	}

	public String getIndexImgUrl()
	{
		return indexImgUrl;
	}

	public void setIndexImgUrl(String indexImgUrl)
	{
		this.indexImgUrl = indexImgUrl;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getIsSale()
	{
		return isSale;
	}

	public void setIsSale(int isSale)
	{
		this.isSale = isSale;
	}

	public int getID()
	{
		return ID;
	}

	public void setID(int ID)
	{
		this.ID = ID;
	}

	public int getSort()
	{
		return sort;
	}

	public void setSort(int sort)
	{
		this.sort = sort;
	}

	public int getIsNew()
	{
		return isNew;
	}

	public void setIsNew(int isNew)
	{
		this.isNew = isNew;
	}

	public int getIsService()
	{
		return isService;
	}

	public void setIsService(int isService)
	{
		this.isService = isService;
	}

	@Override
	public String toString()
	{
		return "ProductsBean [indexImgUrl=" + indexImgUrl + ", name=" + name
				+ ", isSale=" + isSale + ", ID=" + ID + ", sort=" + sort
				+ ", isNew=" + isNew + ", isService=" + isService + "]";
	}
}
