/*
 * Bundles the shared rooms, IFTTT rules, IFTTT-device links and devices, each already a JSON array
 * string; Gson uses the field names as keys, so renaming a field changes the JSON.
 */
package com.ixvizo.sdk.vo;

/**
 * 分享内容（Gson 转成 json，字段名即 key），每项是一个 json 数组字符串
 */
public class ShareVo {
    private String roominfo;
    private String iftttinfo;
    private String iftttdevicemapinfo;
    private String deviceinfo;

    public void setRoominfo(String roominfo) {
        this.roominfo = roominfo;
    }

    public void setIftttinfo(String iftttinfo) {
        this.iftttinfo = iftttinfo;
    }

    public void setIftttdevicemapinfo(String iftttdevicemapinfo) {
        this.iftttdevicemapinfo = iftttdevicemapinfo;
    }

    public void setDeviceinfo(String deviceinfo) {
        this.deviceinfo = deviceinfo;
    }
}
