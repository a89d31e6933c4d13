package com.tortera.smarthome.code.earth;

/**
 * One element of the deviceList sent to addOrUpdateEarth. Gson writes the field names as the
 * keys: type, device, status.
 */
public class UpdateEarthCode
{
	private int type;
	private String device;
	private String status;

	public UpdateEarthCode(int type, String device, String status)
	{
		this.type = type;
		this.device = device;
		this.status = status;
	}
}
