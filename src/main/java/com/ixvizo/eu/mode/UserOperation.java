package com.ixvizo.eu.mode;

import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.User;

import java.util.List;

/**
 * Role checks on the stored user type (installer 0, manager 1, end user 2; see User), and the
 * scene panels handed from UserSceneActivity to its panel pages.
 */
public class UserOperation {

    /**
     * 安装商
     */
    public static boolean isInstaller() {
        return new PublicManager().GET_USER_TYPE() == User.TYPE_INSTALLER;
    }

    /**
     * 管理员
     */
    public static boolean isManager() {
        return new PublicManager().GET_USER_TYPE() == User.TYPE_MANAGER;
    }

    private static List<BaseControlDevice> userDevices;

    /**
     * Stores the caller's list as given (the scene panels of the current room); every element
     * must be a Panel, since UserScenePanelFragment casts them.
     */
    public static void setUserDevices(List<BaseControlDevice> devices) {
        userDevices = devices;
    }

    public static List<BaseControlDevice> getUserDevice() {
        return userDevices;
    }
}
