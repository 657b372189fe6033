/*
 * Integer tags naming refresh and close events between screens, such as reloading a list, updating
 * a name or closing a screen.
 */
package com.ixvizo.eu.constant;

public class BroadTag {
    /**
     * Values run from 1 to 23 with no repeats; a new tag needs an unused number, or receivers
     * could not tell two events apart.
     */
    public final static int PROJECT_LIST_REFRESH = 1;  //项目列表
    public final static int AREA_LIST_REFRESH = 2;    //区域列表
    public final static int DEVICE_LIST_REFRESH = 3;  //设备列表
    public final static int DEVICE_SEARCH_RESULT_LIST_REFRESH = 4;//设备搜索列表
    public final static int SHARE_LIST_REFRESH = 5;    //分享列表
    public final static int AREA_NAME_REFRESH = 6;    //区域名字
    public final static int DEVICE_NAME_REFRESH = 7;    //设备名字
    public final static int UPGRADE_LIST_REFRESH = 8;    //升级列表
    public final static int UPGRADE_SEPARATE_LIST_REFRESH = 9;    //单独升级列表
    public final static int PROJECT_NAME_REFRESH = 10;    //项目名字
    public final static int MANAGER_LIST_REFRESH = 11;    //管理员列表
    public final static int FINISH_SELECTOR_USER = 12;    //完成加用户到显示
    public final static int FINISH_PANEL = 13;    //关闭创建panel界面
    public final static int FINISH_AREA = 14;     //关闭区域界面
    public final static int FINISH_DEVICE_SET = 15;    //完成网关设置
    public final static int DELAY_TIME_REFRESH = 16;    //延时时间
    public final static int AUTO_SCENE_LIST_REFRESH = 17;  //自动化列表
    public final static int EXIT_APP = 18;                 //退出app
    public final static int FINISH_ELECTRIC_RELAY = 19;    //关闭开关面板绑定可控硅
    /**
     * Shares its description with AREA_LIST_REFRESH but has its own value, 20, so receivers can
     * handle the two separately.
     */
    public static final int AREA_LIST_REFRESH_ASYN = 20;    //区域列表
    public static final int SENSIBILITY_REFRESH = 21;    //刷新灵敏度
    public static final int FINISH_DOYYAMOTOR = 22;    //关闭DOYYA电机界面
    public static final int FINISH_DEVICESET = 23;     //关闭网关设置

}
