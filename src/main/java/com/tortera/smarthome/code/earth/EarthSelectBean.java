/*
 * Pairs one EarthBean with a checked flag so both are kept together; the flag defaults to false.
 */
package com.tortera.smarthome.code.earth;

public class EarthSelectBean
{
	private boolean isCheck;
	private EarthBean earthBean;

	public EarthSelectBean()
	{
	}

	public EarthSelectBean(boolean isCheck, EarthBean earthBean)
	{
		this.isCheck = isCheck;
		this.earthBean = earthBean;
	}

	/**
	 * The boolean getter is isCheck and the setter is setCheck, so JavaBeans tooling sees the
	 * property as "check".
	 */
	public boolean isCheck()
	{
		return isCheck;
	}

	public void setCheck(boolean isCheck)
	{
		this.isCheck = isCheck;
	}

	public EarthBean getEarthBean()
	{
		return earthBean;
	}

	public void setEarthBean(EarthBean earthBean)
	{
		this.earthBean = earthBean;
	}

	@Override
	public String toString()
	{
		return "EarthSelectBean [isCheck=" + isCheck + ", earthBean=" + earthBean
				+ "]";
	}
}
