/*
 * A serializable pair of a sensor event number and its group number, so both int fields travel
 * together through Java serialization.
 */
package com.ixvizo.sdk.model;

import java.io.Serializable;

/**
 * 传感器的一个触发事件，gpNo 是该事件的组号
 */
public class SensorEvent implements Serializable {
    private int eventNo;
    private int gpNo;

    public int getEventNo() {
        return eventNo;
    }

    public void setEventNo(int eventNo) {
        this.eventNo = eventNo;
    }

    public int getGpNo() {
        return gpNo;
    }

    public void setGpNo(int gpNo) {
        this.gpNo = gpNo;
    }
}
