/*
 * An app update notice holding a message and the latest version. It has only setters, so Gson
 * reads the values out through field serialization.
 */
package com.ixvizo.sdk.model;

/**
 * APP 升级提示（Gson 转成 json，字段名即 key）
 */
public class UpdateInfo {
    private String msg;
    private String latestVersion;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }
}
