package com.ixvizo.eu.entity;

/**
 * Row type of a device in the scene editor's list, index-aligned with the device list:
 * 1 = first device of a label group (the row carries the label header),
 * 2 = a further device of the same label, 3 = a device without label.
 */
public class BaseDeviceEntity {
    private int type;

    public BaseDeviceEntity(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
