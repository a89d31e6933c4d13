package com.tortera.smarthome.code.generalize;

/**
 * The user's stored feedback on a product. design, features, plan and price are choices kept as
 * numeric Strings ("1" to "3").
 */
public class FeedbackBean
{
	private int id;
	private int productID;
	private String comment;
	private String design;
	private String features;
	private String plan;
	private String price;

	public FeedbackBean()
	{
	}

	public int getId()
	{
		return id;
	}

	public int getProductID()
	{
		return productID;
	}

	public String getComment()
	{
		return comment;
	}

	public String getDesign()
	{
		return design;
	}

	public String getFeatures()
	{
		return features;
	}

	public String getPlan()
	{
		return plan;
	}

	public String getPrice()
	{
		return price;
	}

	@Override
	public String toString()
	{
		return "FeedbackBean [id=" + id + ", productID=" + productID + ", comment="
				+ comment + ", design=" + design + ", features=" + features
				+ ", plan=" + plan + ", price=" + price + "]";
	}
}
