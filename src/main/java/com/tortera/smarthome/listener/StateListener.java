/*
 * Callback interface for state changes, state changes carrying a flag, and index changes.
 */
package com.tortera.smarthome.listener;

public interface StateListener
{
	void onStateChanged(int position);
	void onStateChangedWithFlag(int index,boolean flag);

	void onIndexChanged(int position);
}
