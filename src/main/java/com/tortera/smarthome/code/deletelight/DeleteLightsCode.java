package com.tortera.smarthome.code.deletelight;

/**
 * One bulb row of the delete screen: whether it is ticked for deletion, its mac, and whether the
 * bulb is switched on.
 */
public class DeleteLightsCode {
    private boolean checked;
    private String mac;
    private boolean open;

    public DeleteLightsCode(boolean checked, String mac, boolean open) {
        this.checked = checked;
        this.mac = mac;
        this.open = open;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getMac() {
        return mac;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
