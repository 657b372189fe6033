/*
 * Carries a device's MAC, name and JSON data for upload; Gson reads the fields directly, so each
 * field name is its JSON key and renaming one changes the payload.
 */
package com.ixvizo.sdk.vo;

/**
 * 设备上传VO（Gson 转成 json，字段名即 key）
 */
public class UpdateDeviceVO {
    private String mac;
    private String devicename;
    private String jsondata;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getJsondata() {
        return jsondata;
    }

    public void setJsondata(String jsondata) {
        this.jsondata = jsondata;
    }
}
