/*
 * Holds the device, whether it joins or quits, the group number and an isWindow value for the
 * latest room-group change, each set through its own setter.
 */
package com.ixvizo.sdk.vo;

import com.ixvizo.sdk.device.BaseControlDevice;

/**
 * 最近一次加入/退出房间组的参数
 */
public class AddQuitGroupParm {
    private BaseControlDevice device;
    private boolean joinGroup;
    private int gpNo;
    private int isWindow;

    public void setDevice(BaseControlDevice device) {
        this.device = device;
    }

    public void setJoinGroup(boolean joinGroup) {
        this.joinGroup = joinGroup;
    }

    public void setGpNo(int gpNo) {
        this.gpNo = gpNo;
    }

    public void setIsWindow(int isWindow) {
        this.isWindow = isWindow;
    }
}
