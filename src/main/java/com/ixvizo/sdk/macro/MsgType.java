/*
 * Defines the 16-bit command codes of the device message protocol as short constants, grouped by
 * comments into sensor configuration, network management, device control, reporting and motor
 * commands. Nothing here runs: each value is a compile-time constant, so code that uses one gets
 * the number inlined when it is compiled, and changing a value means recompiling every user.
 */
package com.ixvizo.sdk.macro;

/**
 * A holder of constants only, with no instance state and no behaviour.
 */
public class MsgType {
    /**
     * Every code is declared in this single comma-separated statement, so a new entry must be
     * joined with a comma and only the last one ends with the semicolon. In each REQ and RES pair
     * with matching names the response is the request plus one, as in 0x0503 and 0x0504. The hex
     * ints are cast to short, and all stay below 0x7FFF so none turns negative; the uncast 1 of
     * CALL_DAYLIGHT is narrowed as a constant. REBOOT_DEVICE_REQ and RESTART_DEVICE_REQ share
     * 0x020D, and OTA_REQ and START_MESH_OTA_REQ share 0x02F0, so a switch can list only one of
     * each as a case label.
     */
    public static final short
            PIR_SENSOR_PARA_CONF_REQ = (short) 0x0503,// 配置传感器参数
            PIR_SENSOR_PARA_CONF_RES = (short) 0x0504,// 返回配置传感器参数:
            LDR_SENSOR_PARA_CONF_REQ = (short) 0x0505,// 配置传感器参数
            LDR_SENSOR_PARA_CONF_RES = (short) 0x0506,// 返回配置传感器参数:


    /*
    *设备网络申请管理交互相关命令
     */
    BRIEF_SEARCH_REQ = (short) 0x0201,
            BRIEF_SEARCH_RES = (short) 0x0202,
            ALT_NAME_REQ = (short) 0x0205,
            ALT_NAME_RES = (short) 0x0206,
            RESET_DEVICE_REQ = (short) 0x0207,
            RESET_DEVICE_RES = (short) 0x0208,
            CHANGE_PWD_REQ = (short) 0x0221,//修改设备密码
            CHANGE_ADDR_REQ = (short) 0x0223,//修改设备的新的地址

    /*
    *设备状控制命令
     */
    PAIR_REQ = (short) 0x02E0,
            PAIR_RES = (short) 0x02E1,
            ADD_GRP_REQ = (short) 0x0303,
            ADD_GRP_RES = (short) 0x0304,
            DEL_GRP_REQ = (short) 0x0305,
            DEL_GRP_RES = (short) 0x0306,
            ADD_UPDATE_SCENE_REQ = (short) 0x0309,
            ADD_UPDATE_SCENE_RES = (short) 0x030A,
            DEL_SCENE_REQ = (short) 0x030B,
            DEL_SCENE_RES = (short) 0x030C,
            CALL_SCENE_REQ = (short) 0x030D,
            SWITCH_REQ = (short) 0x0311,
            BRIGHT_SET_REQ = (short) 0x0313,
            RGB_SET_REQ = (short) 0x0317,
            RGB_STEP_REQ = (short) 0x0319,
            BRIGHT_STEP_REQ = (short) 0x0315,
            CCT_SET_REQ = (short) 0x031B,
            IDENTIFY_REQ = (short) 0x0370, /*identify 辅助寻找设别功能*/
            OTA_REQ = (short) 0x02F0,
            OTA_FIREWARE_TRANS_RES = (short) 0x00AC,
            ENABLE_DISABLE_IFTTT_REQ = (short) 0x022D,
            ENABLE_DISABLE_IFTTT_RES = (short) 0x022E,
            DELETE_IFTTT_REQ = (short) 0x0233,
            DELETE_IFTTT_RES = (short) 0x0234,
            QUERY_NAME_REQ = (short) 0x0212,/*查询设备命名*/
            QUERY_NAME_RES = (short) 0x0213, /*查询设备命名返回*/
            DETAIL_SEARCH_REQ = (short) 0x0225,/*获取设备的详细信息*/
            DETAIL_SEARCH_RES = (short) 0x0226,/*获取设备的详细返回*/
            ALL_DEVICE_NOTIFY_REQ = (short) 0x0601,/*设备上传透传的所有数据包*/
            IFTTT_SET_REQ = (short) 0x0227,/*设置ifttt*/
            IFTTT_SET_RES = (short) 0x0228,/*设置ifttt 返回*/
            CCT_STEP_REQ = (short) 0x0388,
            /*
    * 设置重置*/
    SET_RESET_REQ = (short) 0x0320,
            SET_RESET_RES = (short) 0x0321,
            REBOOT_DEVICE_REQ = (short) 0x020D,
            REBOOT_DEVICE_RES = (short) 0x020E,
            RESTART_DEVICE_REQ = (short) 0x020D,
    GATT_BREAK_REQ = (short) 0x0666,
            GATT_BREAK_RES = (short) 0x0667,
            STOP_MESH_REQ = (short) 0x0610,
            SENSOR_PEOPLE_REPORT_RES = (short) 0x0507,
            SENSOR_BRIGHT_REPORT_RES = (short) 0x0509,
            SENSOR_TEMP_REPORT_RES = (short) 0x0515,
            SENSOR_HUMIDITY_RES = (short) 0x0517,
            SENSOR_PM25_REPORT_RES = (short) 0x0537,
            SENSOR_VOC_REPORT_RES = (short) 0x0539,
            SENSOR_CO2_REPORT_RES = (short) 0x053B,
            DEVICE_RESET_REPORT = (short) 0x051B,
            DEVICE_ONLINE_REPORT_RES = (short) 0x0519,
            DEVICE_ENERGY_REPORT_RES = (short) 0x051D,
            START_MESH_OTA_REQ = (short) 0x02F0,
//    电机控制命令
    MOTOR_RUN_PERCENT_REQ = (short) 0x0362,
            MOTOR_STOP_REQ = (short) 0x03E6,
            MOTOR_SHUTTER_ANGLE_REQ = (short) 0x03E8,
            CALL_DAYLIGHT = 0x0001,
            //智能设备通道开关数量图标查询（类型2）
            QUERY_SMART_DEVICE_PARAM_REQ = (short) 0x0398,
            QUERY_SMART_DEVICE_PARAM_RES = (short) 0x0399,
            SET_SMART_DEVICE_PARAM_REQ = (short) 0x039A,
            SET_SMART_DEVICE_PARAM_RES = (short) 0x039B,

            PIR_SENSOR_READ_DELAY_TIME_REQ = (short) 0x0620,
            PIR_SENSOR_READ_DELAY_TIME_RES = (short) 0x0621;
}
