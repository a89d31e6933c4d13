/*
 * Callback interface that reports a changed position as an int.
 */
package com.tortera.smarthome.listener;

public interface PositionListener {
    void onPositionChanged(int position);
}
