/*
 * Callback pair: permission() for one outcome, cancel() for the other.
 */
package com.tortera.smarthome.listener;

public interface PermissionHandler
{

	void permission();

	void cancel();
}
