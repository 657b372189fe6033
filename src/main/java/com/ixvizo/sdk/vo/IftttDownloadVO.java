/*
 * Holds a JSON text field and an integer version with plain accessors that copy values unchecked;
 * until set they read as null and 0.
 */
package com.ixvizo.sdk.vo;

/**
 * IFTTT下载VO
 */
public class IftttDownloadVO {
    private String JsonData;
    private int Version;

    public String getJsonData() {
        return JsonData;
    }

    public void setJsonData(String jsonData) {
        JsonData = jsonData;
    }

    public int getVersion() {
        return Version;
    }

    public void setVersion(int version) {
        Version = version;
    }
}
