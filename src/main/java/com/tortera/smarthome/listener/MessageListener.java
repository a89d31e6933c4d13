/*
 * Callback interface that receives a single string message through onMsg.
 */
package com.tortera.smarthome.listener;

public interface MessageListener
{
	void onMsg(String msg);
}
