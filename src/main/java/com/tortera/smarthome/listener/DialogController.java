/*
 * Interface for an object that can open and dismiss a dialog.
 */
package com.tortera.smarthome.listener;

public interface DialogController {
    void openDialog();

    void dismiss();
}
