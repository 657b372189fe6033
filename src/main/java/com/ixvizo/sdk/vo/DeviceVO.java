/*
 * Carries one downloaded device as a JSON string, together with the integer data version the
 * server sent with it.
 */
package com.ixvizo.sdk.vo;

/**
 * 设备下载VO：jsondata 为设备 json，version 为服务器数据版本
 */
public class DeviceVO {
    private String jsondata;
    private int version;

    public String getJsondata() {
        return jsondata;
    }

    public void setJsondata(String jsondata) {
        this.jsondata = jsondata;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
