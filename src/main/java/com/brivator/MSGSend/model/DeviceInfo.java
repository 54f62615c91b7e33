/*
 * Only the selected flag changes after construction; DeviceConnectionFragment toggles it. Name,
 * model and battery text are fixed when the row is built, either from the phone itself or from a
 * remote device's handshake reply.
 */
package com.brivator.MSGSend.model;

/**
 * One row of the Connection tab: the device's name (its address, or "Self"), its model, its
 * battery level as text, and whether it is selected.
 */
public class DeviceInfo {

    private String name;
    private String info;
    private String battery;
    private Boolean selected;

    public DeviceInfo(String name, String info, String battery, Boolean selected) {
        this.name = name;
        this.info = info;
        this.battery = battery;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getBattery() {
        return battery;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
