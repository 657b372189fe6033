/*
 * Bundles a cloud project's summary (device count, code, installer, name) with the account's
 * numeric id, email and level. Every accessor only copies its own field without validation, so the
 * two ints read 0 and the strings null until set.
 */
package com.ixvizo.sdk.vo;

public class ProjectInfoVO {

    /**
     * 本工程的工程设备数量
     */
    private int DeviceCount;

    /**
     * 云平台工程的编码
     */
    private String ProjectCode;

    /**
     * 云平台工程的安装人员
     */
    private String ProjectInstaller;

    /**
     * 云平台工程的名称
     */
    private String ProjectName;

    /**
     * 云平台的数字账号
     */
    private String UserCloudID;

    /**
     * 云平台的账号
     */
    private String UserEmail;

    /**
     * 账号级别
     */
    private int UserLevel;

    /**
     * The getter and setter pairs run in a different order from the field declarations, but each
     * pair reads and writes only the field it is named after.
     */
    public String getUserEmail() {
        return UserEmail;
    }

    public void setUserEmail(String userEmail) {
        UserEmail = userEmail;
    }

    public String getUserCloudID() {
        return UserCloudID;
    }

    public void setUserCloudID(String userCloudID) {
        UserCloudID = userCloudID;
    }

    public int getUserLevel() {
        return UserLevel;
    }

    public void setUserLevel(int userLevel) {
        UserLevel = userLevel;
    }

    public String getProjectCode() {
        return ProjectCode;
    }

    public void setProjectCode(String projectCode) {
        ProjectCode = projectCode;
    }

    public String getProjectName() {
        return ProjectName;
    }

    public void setProjectName(String projectName) {
        ProjectName = projectName;
    }

    public String getProjectInstaller() {
        return ProjectInstaller;
    }

    public void setProjectInstaller(String projectInstaller) {
        ProjectInstaller = projectInstaller;
    }

    public int getDeviceCount() {
        return DeviceCount;
    }

    public void setDeviceCount(int deviceCount) {
        DeviceCount = deviceCount;
    }
}
