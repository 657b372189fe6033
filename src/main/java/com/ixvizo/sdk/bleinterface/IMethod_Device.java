/*
 * Commands a single controllable device accepts: switching, naming, scenes, groups, firmware
 * update, reset, reboot, room membership and smart parameters. Results arrive through an
 * IMsgCallBack, except for CHOOSE, which takes none, and the IS_STATE methods, which report the
 * device condition as booleans.
 */
package com.ixvizo.sdk.bleinterface;

public interface IMethod_Device {

    void sendDeviceOpenClose(int state, IMsgCallBack iMsgCallBack);

    void sendQueryDeviceName(IMsgCallBack iMsgCallBack);

    void sendAlterDeviceName(String newName, IMsgCallBack iMsgCallBack);

    void sendCallScene(int sceneID, IMsgCallBack iMsgCallBack);

    void sendAddUpdateScene(int sceneID, IMsgCallBack iMsgCallBack);

    void sendDelScene(int sceneID, IMsgCallBack iMsgCallBack);

    void sendAddGroup(int groupID, int type, IMsgCallBack iMsgCallBack);

    void sendDelGroup(int groupID, IMsgCallBack iMsgCallBack);

    void sendOta(IMsgCallBack iMsgCallBack);

    void sendReset(int type, IMsgCallBack iMsgCallBack,boolean isApp);

    void sendReboot(IMsgCallBack iMsgCallBack);

    void JOIN_ROOM(IMsgCallBack iMsgCallBack);

    void QUIT_ROOM(IMsgCallBack iMsgCallBack);

    void CHOOSE();
    //下面是设备状态的判断

    boolean IS_STATE_NORMAL();

    boolean IS_STATE_LIEF_END();

    boolean IS_STATE_FAULT();

    void queryAllSmartParam(byte[] payload,IMsgCallBack iMsgCallBack);

    /**
     * Takes three parallel arrays, start_times, close_durations and close_times, passed together
     * with a single flag.
     */
    void setAllSmartParam(int[] start_times,int[] close_durations,int[] close_times,boolean flag,IMsgCallBack iMsgCallBack);
}
