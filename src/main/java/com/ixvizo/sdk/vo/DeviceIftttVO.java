/*
 * Wraps one device IFTTT object, serialized as a JSON string, for upload or sharing.
 */
package com.ixvizo.sdk.vo;

/**
 * 设备IFTTT上传/分享VO，jsondata 为对象的 json
 */
public class DeviceIftttVO {
    private String jsondata;

    public String getJsondata() {
        return jsondata;
    }

    public void setJsondata(String jsondata) {
        this.jsondata = jsondata;
    }
}
