/*
 * Result callback used by device and manager operations: onSuccess and onFail each receive an op
 * code, a status string and an optional result list. Failure codes run from 901 to 920 and SUCCESS
 * is 200, so none of them clash with the server codes in IHttpCallBack.
 */
package com.ixvizo.sdk.bleinterface;

import java.util.List;

public interface IMsgCallBack {

    public static final int FAIL_TIMEOUT = 901;
    public static final int FAIL_NO_USER_DEVICE = 902;
    public static final int FAIL_GATT_CONNECT = 903;
    public static final int FAIL_PWD_WRONG = 904;
    public static final int FAIL_GET_NO_UNPAIR_DEVICE = 905;
    public static final int FAIL_NO_BLE = 906;
    public static final int FAIL_PAIR = 907;
    public static final int FAIL_GPNO_WRONG = 908;
    public static final int FAIL_MAY_OVER_WINDOW = 909;
    public static final int FAIL_NOT_ALL_ONLINE = 910;
    public static final int FAIL_TRANSFER_FIRMWARE_SINGLE_OTA = 911;
    public static final int FAIL_TRANSFER_FIRMWARE_MESH_OTA = 912;
    public static final int FAIL_OTA_SELF = 913;
    public static final int FAIL_DWONLOAD_FIRMWARE = 914;
    public static final int FAIL_DATA_WRONG = 915;

    public static final int FAIL_CAN_NOT_GET_DAYLGIHT = 916;
    public static final int FAIL_QUERY_FAIL = 917;
    public static final int FAIL_APP_TOO_OLD = 918;

    public static final int FAIL_NO_BROADCAST = 919;
    public static final int FAIL_APP_CANNOT_UPDATE = 920;
    public static final int SUCCESS = 200;

    /**
     * The list is a wildcard type, so receivers must cast elements to whatever the particular call
     * produces; BLEApplication instead reads devices through a separate getBleList call.
     */
    void onSuccess(int opcode, String status, List<?> Datas);

    void onFail(int opcode_fail, String status_fail, List<?> DatasFail);


}
