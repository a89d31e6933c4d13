package com.tortera.smarthome.code.settings;

/**
 * The energy price of the account: the country code, the price per kWh and the currency symbol in
 * unit.
 */
public class PriceDataBean {

	private int countryCode;
	private float price;
	private String unit;

	public PriceDataBean() {
		super();
	}

	public int getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(int countryCode) {
		this.countryCode = countryCode;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getUnit() {
		return unit;
	}

	@Override
	public String toString() {
		return "PriceDataBean [countryCode=" + countryCode + ", price=" + price
				+ ", unit=" + unit + "]";
	}

}
