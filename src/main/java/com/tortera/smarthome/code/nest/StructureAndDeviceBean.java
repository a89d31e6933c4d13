/*
 * Groups a list of NestDeviceBean entries and a list of NestStructuresBean entries into one
 * object, which AddNestDataBean uses as its payload. Both lists are stored by reference as given,
 * and either can be null when built with the no-argument constructor.
 */
package com.tortera.smarthome.code.nest;

import java.util.List;

public class StructureAndDeviceBean {
    private List<NestDeviceBean>     devices;
    private List<NestStructuresBean> structures;

    public StructureAndDeviceBean() {
        super();
    }

    /**
     * Keeps the caller's lists without copying them, so later edits to either list change what
     * this bean returns.
     */
    public StructureAndDeviceBean(List<NestDeviceBean> devices, List<NestStructuresBean> structures) {
        super();
        this.devices = devices;
        this.structures = structures;
    }

    public List<NestDeviceBean> getDevices() {
        return devices;
    }

    public void setDevices(List<NestDeviceBean> devices) {
        this.devices = devices;
    }

    public List<NestStructuresBean> getStructures() {
        return structures;
    }

    public void setStructures(List<NestStructuresBean> structures) {
        this.structures = structures;
    }

    @Override
    public String toString() {
        // Each element prints through its own toString, so for devices every NestDeviceBean field
        // appears.
        return "StructureAndDeviceBean [devices=" + devices + ", structures=" + structures + "]";
    }

}
