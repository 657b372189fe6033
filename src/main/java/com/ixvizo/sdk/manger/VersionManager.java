/*
 * Stores four device data versions and two basic data versions in SPUtils preferences, each read
 * back with 0 as the default. The device client and server setters only move forward, but 0 is
 * always written, which is how init resets them. The user and basic setters write whatever they
 * are given. refreshClientDeviceDbVersion bumps the client device version while it has not passed
 * the server one.
 */
package com.ixvizo.sdk.manger;

import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SPUtils;

public class VersionManager {

    private static volatile VersionManager verManager;

    /**
     * 单列模式
     */
    public static VersionManager getInstance() {
        if (verManager == null){
            synchronized (VersionManager.class) {
                if (verManager == null) {
                    verManager = new VersionManager();
                }
            }
        }
        return verManager;
    }



    public void setClientDeviceDbVersion(int version){
        // Writes only a higher version or 0. With 5 stored, 3 is ignored, 7 is saved and 0 resets.
        if((version>getClientDeviceDbVersion()||version==0)){
            LogUtils.d("Jas","设置Device数据客户端版本为"+version);
            SPUtils.put("version_device_client",version);
        }
    }



    public int getClientDeviceDbVersion(){
        // The stored value is cast to Integer, so it must have been saved as an int.
        return (Integer) SPUtils.get("version_device_client",0);
    }

    public void setServerDeviceDbVersion(int version){
        if((version>getServerDeviceDbVersion()||version==0)){
            LogUtils.d("Jas","设置Device数据服务端版本为"+version);
            SPUtils.put("version_device_server",version);
        }

    }


    public int getServerDeviceDbVersion(){
        return (Integer) SPUtils.get("version_device_server",0);
    }


    /**
     * 更新本地device数据版本号(当本地版本号<=服务端版本号时，本地版本号自增长1)
     */
    public void refreshClientDeviceDbVersion(boolean needUpdateVersion) {
        // Example: with client 3 and server 3, the client becomes 4, which passes the greater-than
        // check in the setter. With client 4 and server 3, nothing changes.
        if (getClientDeviceDbVersion()<=getServerDeviceDbVersion()) {
            if(needUpdateVersion){
                LogUtils.d("Jas","更新本地版本+1");
                int version = getClientDeviceDbVersion();
                version++;
                setClientDeviceDbVersion(version);
            }
        }
    }

    public void setUserClientDeviceDbVersion(int version){
            LogUtils.d("Jas","设置用户端Device数据客户端版本为"+version);
            SPUtils.put("version_user_device_client",version);
    }



    public int getUserClientDeviceDbVersion(){
        return (Integer) SPUtils.get("version_user_device_client",0);
    }

    public void setUserServerDeviceDbVersion(int version){
            LogUtils.d("Jas","设置用户端Device数据服务端版本为"+version);
            SPUtils.put("version_user_device_server",version);
    }


    public int getUserServerDeviceDbVersion(){
        return (Integer) SPUtils.get("version_user_device_server",0);
    }

    public void setClientBasicDataDbVersion(int version){
            LogUtils.d("Jas","设置basic数据客户端版本为"+version);
            SPUtils.put("version_basic_client",version);
    }

    public int getClientBasicDataDeviceDbVersion() {
        return (Integer) SPUtils.get("version_basic_client",0);
    }

    public void setServerBasicDataDbVersion(int version) {
            LogUtils.d("Jas", "设置basic数据服务端版本为" + version);
            SPUtils.put("version_basic_server",version);
    }


    public int getServerBasicDataDbVersion(){
        return (Integer) SPUtils.get("version_basic_server",0);
    }



    public void init(){
        // Passing 0 clears the client and server device versions despite their forward-only rule.
        // The basic data versions are left as they are.
        setClientDeviceDbVersion(0);
        setUserClientDeviceDbVersion(0);
        setServerDeviceDbVersion(0);
        setUserServerDeviceDbVersion(0);
    }


}
