/*
 * Wraps one room, serialized as a JSON string, for upload or sharing.
 */
package com.ixvizo.sdk.vo;

/**
 * 房间上传/分享VO，jsondata 为对象的 json
 */
public class RoomVO {
    private String jsondata;

    public String getJsondata() {
        return jsondata;
    }

    public void setJsondata(String jsondata) {
        this.jsondata = jsondata;
    }
}
