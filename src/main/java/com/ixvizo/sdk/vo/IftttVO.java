/*
 * Wraps one IFTTT object, serialized as a JSON string, for upload or sharing.
 */
package com.ixvizo.sdk.vo;

/**
 * IFTTT上传/分享VO，jsondata 为对象的 json
 */
public class IftttVO {
    private String jsondata;

    public String getJsondata() {
        return jsondata;
    }

    public void setJsondata(String jsondata) {
        this.jsondata = jsondata;
    }
}
