/*
 * Shared constants: request codes for started screens, numeric user roles, and string keys and
 * values for scene and device state.
 */
package com.ixvizo.eu.constant;

/**
 * 常量
 */
public class Cons {
    //requestCode
    public static final  int REQUEST_CODE =  111;
    /**
     * The request codes 100, 101 and 111 are distinct, so a result handler can tell which request
     * returned.
     */
    public static  final int LOGIN_QR_CODE = 100;  //登陆的时候界面二维码
    public static  final int QR_CODE = 101;     //分享的时候二维码
    //角色
    public static final int INSTALLER = 0;
    /**
     * Roles are plain ints: installer 0, manager 1, user 2.
     */
    public static final int MANAGER   = 1;
    public static final int USER      = 2;
    /**
     * String values that tag which kind of scene save or delete is meant.
     */
    public static final class VAULE{
        public static final String SAVE_SCENE_APP = "savescene";   //面板App保存按键状态
        public static final String SAVE_SCENE_PANEL = "savescenepanel"; //面板单独保存按键状态
        public static final String SAVE_SCENE_DAYLIGHT = "savescenedaylight"; //日落灯保存按键状态
        public static final String DELETE_SCENE_DAYLIGHT = "deletescenedaylight"; //日落灯删除按键状态
    }
    /**
     * Key strings for device state and product details, such as brightness, colour temperature and
     * slider position.
     */
    public static final class KEY {
        public static final String BRIGHT = "bright";  //灯的亮度
        public static final String CCT = "device_cct";  //灯的色温
        public static final String PROCESS_ANGEL = "process_angel"; //进度条角度
        public static final String PROCESS_POSITION = "process_position";//进度条位置
        public static final String SWITCH_STATE = "SwitchState";  //开关面板开关情况
        public static final String TYPE_STRING = "typeString";    //开关类型
        public static final String NAME_STRING = "nameString";    //开关名字
        public static final String PRODUCT_CLASS = "productClass";
        public static final String PRODUCT_SKU = "productSku";

    }
}
