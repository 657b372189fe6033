/*
 * Pairs a device MAC with a permission string for sharing; both fields have getters, so fastjson
 * writes them under the keys mac and permission.
 */
package com.ixvizo.sdk.vo;

/**
 * 分享的设备：mac 和权限（fastjson 按 getter 转成 json）
 */
public class ShareDeviceVO {
    private String mac;
    private String permission;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
