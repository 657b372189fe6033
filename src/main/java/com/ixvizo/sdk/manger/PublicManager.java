/*
 * Gives app code one entry point to the SDK's Bluetooth mesh control, its cloud requests and the
 * session values stored in SPUtils, while keeping no state of its own. Device, group and OTA
 * commands go straight to BusinessManager with the caller's IMsgCallBack, and a few wrap that
 * callback to log or forward it. Most cloud requests build a fresh InterFaceManager and report
 * through IHttpCallBack. Getters read from DeviceManager, AreaManager, IftttManager and other
 * managers, or from SPUtils keys such as user_type, opcode, oppid and token. The UPDATE_IFTTT_
 * setters and SCENE_ helpers pass rule values one at a time to IftttManager.
 */
package com.ixvizo.sdk.manger;

import android.content.Intent;
import android.os.Bundle;

import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.BridgeDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.device.LightCurtainMotorShutter;
import com.ixvizo.sdk.device.SensorMotionDaylight;
import com.ixvizo.sdk.device.SensorMotionDaylightMicrowave;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.model.ButtonDaylight;
import com.ixvizo.sdk.model.DeviceIfttt;
import com.ixvizo.sdk.model.Manager;
import com.ixvizo.sdk.model.Project;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.model.SceneModule;
import com.ixvizo.sdk.model.Share;
import com.ixvizo.sdk.model.TriggerActionIfttt;
import com.ixvizo.sdk.model.User;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.PhoneUtil;
import com.ixvizo.sdk.util.SPUtils;
import com.ixvizo.sdk.vo.AddQuitGroupParm;
import com.ixvizo.sdk.vo.SaveSceneParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds no fields, so every instance behaves the same; the methods below that create throwaway
 * instances with new PublicManager() get the same result as calling through this one. Each method
 * forwards to a manager obtained through getInstance, builds a new InterFaceManager, or reads or
 * writes SPUtils.
 */
public class PublicManager {

    /**
     * Passes true as the second argument of startBleScan; SEND_START_RECEIVE_NOTIFY passes the
     * same flag to connectNewNet.
     */
    public void SEND_START_BLESCAN(IMsgCallBack callBack) {
        BusinessManager.getInstance().startBleScan(callBack, true);
    }

    public void SEND_REFRESH_BLE_LIST(IMsgCallBack callBack) {
        BusinessManager.getInstance().allDeviceNotify(callBack);
    }

    public void SEND_REFRESH_SINGLE_DEVICE(BaseControlDevice baseControlDevice,IMsgCallBack callBack){
        BusinessManager.getInstance().singleDeviceNotify(baseControlDevice,callBack);
    }

    public void SEND_FIND_FORGET_DEVICE(IMsgCallBack callBack) {
        BusinessManager.getInstance().findforgetDevice(callBack);
    }

    /**
     * Wraps the caller's callback so that a failure is logged before it is forwarded; codes, text
     * and lists reach the caller unchanged in both cases. The wrapper dereferences callBack when
     * BusinessManager invokes it, so callBack must not be null. The trailing true and 4 are passed
     * through as given.
     */
    public void SEND_CONNECT_DEVICE_DETAIL(IMsgCallBack callBack) {

        BusinessManager.getInstance().connectDeviceDetail(new IMsgCallBack() {
            @Override
            public void onSuccess(int succode, String content, List<?> objects) {
                callBack.onSuccess(succode, content, objects);
            }

            @Override
            public void onFail(int failcode, String content, List<?> objects) {
                LogUtils.d("Jas","1111onFail: ");
                callBack.onFail(failcode, content, objects);
            }
        }, true,4);
    }

    /**
     * Zeroes testRetryGattTimes before stopping the scan, the same reset SEND_STOP_GATT does
     * first. The connected bridge is told to stop working only when getConnectDevice returns one,
     * so calling this with nothing connected just stops the scan.
     */
    public void SEND_STOP_SCAN() {
        OPGATTAdapter.getInstance().testRetryGattTimes = 0;
        OPScanAdapter.getInstance().stopBlescan();
        if(DeviceManager.getInstance().getConnectDevice()!=null){
            DeviceManager.getInstance().getConnectDevice().stopWorking();
        }
    }

    public void SEND_START_RECEIVE_NOTIFY(IMsgCallBack callBack) {
        BusinessManager.getInstance().connectNewNet(callBack, true);
    }

    /**
     * Resets the retry count and sets connect-state type 2 before disconnecting, so the adapter
     * already holds that type while the disconnect runs.
     */
    public void SEND_STOP_GATT() {
        OPGATTAdapter.getInstance().testRetryGattTimes = 0;
        OPGATTAdapter.getInstance().setGattConnectStateType(2);
        OPGATTAdapter.getInstance().disConnect();

        // This check must run before the target is cleared below, or it could never match. When
        // the current target is 2, a top callback is registered and callbacks are allowed, that
        // callback gets onFail with code 903 and null content and list.
        if (BusinessManager.getInstance().getCurrentTarget() == 2) {
            if (OPGATTAdapter.getInstance().getTopCallBack() != null) {

                if (OPGATTAdapter.getInstance().isAllowCallBack()) {
                    OPGATTAdapter.getInstance().getTopCallBack().onFail(903, null, null);
                }
            }
        }

        // Target and business both go to -1 whatever they held, so GET_CURRENT_BUSINESS returns -1
        // afterwards until another command sets a target.
        BusinessManager.getInstance().setCurrentTarget(-1);
        BusinessManager.getInstance().setCurrentBusiness(-1);

        // The BUSINESS_CHANGE broadcast goes out only after both values are cleared, so a receiver
        // that reads them sees -1.
        Intent intent = new Intent("BUSINESS_CHANGE");
        BroadCastManager.getInstance().sendBroadCast(intent);
    }

    public void SEND_RESTORE_DEVICE_ALL(IMsgCallBack callBack) {
        BusinessManager.getInstance().restoreDeviceAll(callBack);
    }

    public void SEND_GROUP_ON_OFF(int roomGpNo, boolean onoff, IMsgCallBack callBack) {
        BusinessManager.getInstance().groupOnOff(roomGpNo, onoff, callBack);
    }

    public void SEND_GROUP_DIM(int gpNo, int bright, IMsgCallBack callBack) {
        BusinessManager.getInstance().groupDim(gpNo, bright, callBack);
    }

    /**
     * Sets target 10 before the firmware fetch starts and passes a null MAC together with the
     * class and SKU, where SEND_SINGLE_OTA passes one device's MAC and sets 11.
     */
    public void SEND_MESH_OTA(short cls, short sku, IMsgCallBack callBack) {
        BusinessManager.getInstance().setCurrentTarget(10);
        BusinessManager.getInstance().getFireWare(null, cls, sku, callBack);
    }

    /**
     * baseControlDevice must not be null, since its MAC is read for the log first. Target 11 and
     * the device are recorded in DeviceManager before getFireWare is called with that device's
     * MAC, class and SKU, so both are in place when the fetch starts.
     */
    public void SEND_SINGLE_OTA(BaseControlDevice baseControlDevice, IMsgCallBack callBack) {

        LogUtils.d("Jas", "开始单点OTA：" + baseControlDevice.getMac());
        BusinessManager.getInstance().setCurrentTarget(11);
        DeviceManager.getInstance().setCurrentSingleOtaDeviceMac(baseControlDevice);
        BusinessManager.getInstance().getFireWare(baseControlDevice.getMac(), baseControlDevice.getProductClass(), baseControlDevice.getProductSku(),callBack);
    }

    public void SEND_SINGLE_OPEN_CLOSE(boolean onoff, BaseControlDevice baseControlDevice, IMsgCallBack callBack) {
        BusinessManager.getInstance().deviceOpenClose(onoff, baseControlDevice, callBack);
    }

    public void SEND_SINGLE_DIM_STEP_UP_DOWN(boolean isUp, Light light, IMsgCallBack callBack) {
        BusinessManager.getInstance().deviceDimStep(isUp, light, callBack);
    }

    public void SEND_GROUP_DIM_STEP_UP_DOWN(int groupNo, boolean isUp, IMsgCallBack callBack) {
        BusinessManager.getInstance().groupDeviceDimStep(groupNo, isUp, callBack);
    }

    public void SEND_SINGLE_DIM(int value, Light light, IMsgCallBack callBack) {
        BusinessManager.getInstance().deviceDimSet(value, light, callBack);
    }

    public void SEND_GROUP_DEVICE_SAVE_SCENE(int gpNo, int scene, IMsgCallBack callBack) {
        BusinessManager.getInstance().setGroupDeviceSetScene(gpNo, scene, callBack);
    }

    /**
     * initIfttts runs on every send, before the given rule and callback are handed to
     * BusinessManager.
     */
    public void SEND_SET_IFTTT_TO_DEVICE(final TriggerActionIfttt triggerActionIfttt, final IMsgCallBack callBack){
        IftttManager.getInstance().initIfttts();
        BusinessManager.getInstance().sendIftttToDevice(triggerActionIfttt,callBack);
    }

    public void SEND_IDENTIFY(BaseControlDevice baseControlDevice, final int state, final IMsgCallBack callBack) {
        BusinessManager.getInstance().sendIdentify(baseControlDevice,state,callBack);
    }

    public void SEND_RESET(BaseControlDevice baseControlDevice,int type, final IMsgCallBack callBack) {
        BusinessManager.getInstance().restoreSingleDevice(baseControlDevice,type, callBack);
    }

    public void SEND_ADD_QUIT_GROUP(BaseControlDevice baseControlDevice, boolean addorquit, int groupNo, IMsgCallBack callBack) {
        BusinessManager.getInstance().addDelGroup(baseControlDevice, addorquit, groupNo,0,callBack);
    }

    public void SEND_OPEN_CLOSE_MESH_LIGHT(boolean onoff, IMsgCallBack callBack) {
        BusinessManager.getInstance().allLightOnOff(onoff,callBack);
    }

    public void SEND_PANEL_BUTTON_CLICK(com.ixvizo.sdk.model.Button button, IMsgCallBack callBack){
        BusinessManager.getInstance().panelButtonClick(button,callBack);
    }

    public void SEND_PIR_SENSOR_DELAY_TIME(SensorMotionDaylight sensorMotionDaylight, int timeIndex, IMsgCallBack callBack){
        BusinessManager.getInstance().setPirSensorDelayTime(sensorMotionDaylight,timeIndex,callBack);
    }

    /**
     * Takes DeviceManager's current no-room list and adds it with the true flag, the same call
     * sendDevicesAddToArea makes with a caller's list.
     */
    public void SEND_ADD_ALL_NO_ROOM_DEVICE_TO_ROOM(int roomid,IMsgCallBack callBack){
        List<BaseControlDevice> noRoomDeviceList = DeviceManager.getInstance().getNoRoomBleList();
        BusinessManager.getInstance().addRemoveDevices(noRoomDeviceList,roomid,true,callBack);
    }

    public void SEND_READ_SENSOR_DELAYTIME(SensorMotionDaylight sensorMotionDaylight, IMsgCallBack callBack){
        BusinessManager.getInstance().readSensorDelayTime(sensorMotionDaylight,callBack);
    }

    public void SEND_SINGLE_OPEN_CLOSE_ONE_BY_ONE(boolean isOpen, List<BaseControlDevice> onlineList, IMsgCallBack callBack){
        BusinessManager.getInstance().devicesOpenCloseOneByOne(isOpen,onlineList,callBack);
    }

    public void SEND_SINGLE_DIM_ONE_BY_ONE(int value, List<Light> onlineList, IMsgCallBack callBack) {
        BusinessManager.getInstance().devicesDimSetOneByOne(value,onlineList,callBack);
    }

    public void SEND_GET_SENSOR_DAYLIGHT_WHEN_IFTTT(SensorMotionDaylight sensorMotionDaylight, IMsgCallBack callBack){
        BusinessManager.getInstance().getSensorDaylightWhenIfttt(sensorMotionDaylight,callBack);
    }

    /**
     * Both buttonDaylight and curRoom are read before the call, so neither may be null. The room's
     * group number is cast to short, keeping only its low 16 bits, and the wrapper forwards each
     * outcome unchanged.
     */
    public void SEND_GROUP_ENABLE_DISABLE_IFTTT(final ButtonDaylight buttonDaylight, final Room curRoom, boolean enableDisable, final IMsgCallBack callBack){
        BusinessManager.getInstance().groupEnableDisableIFTTT((short) curRoom.getGpNo() ,buttonDaylight.getRuleInstID(),enableDisable, new IMsgCallBack() {
            @Override
            public void onSuccess(int succode, String content, List<?> objects) {
                callBack.onSuccess(succode, content, objects);
            }

            @Override
            public void onFail(int failcode, String content, List<?> objects) {
                callBack.onFail(failcode, content, objects);
            }
        } );
    }

    /**
     * Collects the devices of curRoom that have a stored IFTTT record for this button's rule, then
     * asks BusinessManager to delete the rule from them. A room or rule with no matches still
     * makes the call, with an empty list.
     */
    public void SEND_DELETE_IFTTT(final ButtonDaylight buttonDaylight, final Room curRoom, final IMsgCallBack callBack){
        List<BaseControlDevice> needDelIftttDevices = new ArrayList<BaseControlDevice>();
        List<BaseControlDevice> baseControlDeviceList = curRoom.REFRESH_DATA(true, (short) 0, (short) 0);
        List<DeviceIfttt> deviceIftttList = DataBaseUtil.getBaseControlDeviceIftttByRuleId(buttonDaylight.getRuleInstID());

        // For each room device, the inner loop scans the rule's records for an equal short ID; the
        // break stops at the first match, so a device is added once even if several records name
        // it. Example: room short IDs 5, 7, 9 and records for 7, 7, 9 give the list [7, 9], in
        // room order.
        for (int i = 0; i < baseControlDeviceList.size(); i++) {
            for (int j = 0; j < deviceIftttList.size(); j++) {
                if (baseControlDeviceList.get(i).getShortID() == deviceIftttList.get(j).getDeviceShortId()) {
                    needDelIftttDevices.add(baseControlDeviceList.get(i));
                    break;
                }
            }
        }
        // The group number comes from curRoom, the room passed in. The cast
        // to short keeps only the low 16 bits.
        BusinessManager.getInstance().deleteIfttt(needDelIftttDevices, (short) curRoom.getGpNo(), buttonDaylight.getRuleInstID(), new IMsgCallBack() {
            @Override
            public void onSuccess(int succode, String content, List<?> objects) {
                callBack.onSuccess(succode, content, objects);
            }

            @Override
            public void onFail(int failcode, String content, List<?> objects) {
                callBack.onFail(failcode, content, objects);
            }
        });
    }

    public void SEND_SINGLE_CCT(int value, Light light, IMsgCallBack callBack) {
        BusinessManager.getInstance().deviceCCT(value, light, callBack);
    }

    public void SEND_GROUP_CCT_STEP_UP_DOWN(int groupNo, boolean isUp, IMsgCallBack callBack) {
        BusinessManager.getInstance().groupDeviceCCTStep(groupNo, isUp, callBack);
    }

    public void SEND_GROUP_CCT(int groupNo, int value, IMsgCallBack callBack) {
        BusinessManager.getInstance().groupCCT(groupNo, value, callBack);
    }

    public void SEND_SINGLE_CCT_ONE_BY_ONE(int cctValue, List<Light> onlineList, IMsgCallBack callBack) {
        BusinessManager.getInstance().devicesCCTSetOneByOne(cctValue,onlineList,callBack);
    }

    public void sendSetSensorSensibility(SensorMotionDaylightMicrowave sensorMotionDaylightMicrowave, int sensibility, IMsgCallBack callBack){
        BusinessManager.getInstance().setSensorSensibility(sensorMotionDaylightMicrowave,sensibility,callBack);
    }

    /**
     * keys is handed to BusinessManager as given, with no copy or check here; results come back
     * through callBack.
     */
    public void querySmartDeviceParam(BaseControlDevice baseControlDevice, byte keys[], IMsgCallBack callBack) {
        BusinessManager.getInstance().querySmartDeviceParam(baseControlDevice,keys,callBack);
    }

    public void sendResetDevicesOneByOne(List<BaseControlDevice> devices,IMsgCallBack callBack){
        BusinessManager.getInstance().resetDevicesOneByOne(devices,callBack);
    }

    /**
     * Removal and addition share addRemoveDevices and differ only in the flag, false here and true
     * in sendDevicesAddToArea and SEND_ADD_ALL_NO_ROOM_DEVICE_TO_ROOM.
     */
    public void sendDevicesRemovedFromArea(List<BaseControlDevice> devices, int roomid, IMsgCallBack callBack){
        BusinessManager.getInstance().addRemoveDevices(devices,roomid,false,callBack);
    }

    public void sendDevicesAddToArea(List<BaseControlDevice> devices, int roomid, IMsgCallBack callBack){
        BusinessManager.getInstance().addRemoveDevices(devices,roomid,true,callBack);
    }

    public void sendRefreshDevicesRSSI(IMsgCallBack callBack){
        BusinessManager.getInstance().refreshDevicesRssi(callBack);
    }

    /**
     * BusinessManager.curtainRunPercent takes the percent before the motor, the reverse of this
     * method's parameter order; sendChangeShutterAngle swaps angle and shutter in the same way.
     */
    public void sendCurtainRunPercent(LightCurtainMotor lightCurtainMotor,int percent,IMsgCallBack callBack){
        BusinessManager.getInstance().curtainRunPercent(percent,lightCurtainMotor,callBack);
    }

    public void sendChangeShutterAngle(LightCurtainMotorShutter lightCurtainMotorShutter, int angle, IMsgCallBack callBack){
        BusinessManager.getInstance().shutterAngle(angle,lightCurtainMotorShutter,callBack);
    }

    public void sendCurtainStop(LightCurtainMotor lightCurtainMotor,IMsgCallBack callBack){
        BusinessManager.getInstance().curtainStop(lightCurtainMotor,callBack);
    }

    public void sendCurtainForce(int runtime,LightCurtainMotor lightCurtainMotor,IMsgCallBack callBack){
        BusinessManager.getInstance().curtainForce(runtime,lightCurtainMotor,callBack);
    }

    public void sendCurtainRunPercentOneByOne(List<LightCurtainMotor> curtainMotors, int value, IMsgCallBack callBack) {
        BusinessManager.getInstance().curtainRunPercentOneByOne(curtainMotors,value,callBack);
    }

    public void sendCurtainShuttleAngleOneByOne(List<LightCurtainMotorShutter> curtainMotors,int value,IMsgCallBack callBack){
        BusinessManager.getInstance().curtainShutterAngleOneByOne(curtainMotors,value,callBack);
    }

    public void sendGradualChangeEnable(BaseControlDevice baseControlDevice, boolean enable, IMsgCallBack callBack){
        BusinessManager.getInstance().sendGradualChangeEnable(baseControlDevice,enable,callBack);
    }

    public void sendGradualChangeTime(BaseControlDevice baseControlDevice, int time, IMsgCallBack callBack){
        BusinessManager.getInstance().sendGradualChangeTime(baseControlDevice,time,callBack);
    }

    //========================================================interface===================================================//
    public void ISEND_VARIENT_CODE(String email,IHttpCallBack callBack){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.sendVarientCode(email,callBack);
    }

    public void ILOGIN(String email, String code, IHttpCallBack callBack){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.sendEmailLogin(email,code,callBack);
    }

    public void IREGESITER_PROJECT(Project project,IHttpCallBack callBack){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.registerProject(project,callBack);
    }

    public void IGET_ALL_OPCODE(IHttpCallBack callBack){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.getAllOpCode(callBack);
    }

    public void IUPDATE_ALL_DEVICES(IHttpCallBack callBack){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.uploadAllDevice(callBack);
    }

    /**
     * Returns the InterFaceManager after the download has been started on it, so the caller keeps
     * a handle to that object; IDOWNLOAD_ALL_ROOMS, IDOWNLOAD_ALL_IFTTTS and
     * IDOWNLOAD_ALL_DEVICEIFTTTS do the same, while IGET_ALL_MANAGERS takes the same flag but
     * returns nothing.
     */
    public InterFaceManager IDOWNLOAD_ALL_DEVICE(IHttpCallBack callBack, boolean getVersionOnly) {
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.downloadAllDevice(callBack,getVersionOnly);
        return  interFaceManager;
    }

    /**
     * Stores user_type 2 before the request, so the value stays even if the download fails;
     * GET_IS_DATA_NEED_UPDATE then returns false and GET_USER_TYPE returns 2. The client version
     * goes out as the decimal text of the user client DB version, so 15 becomes "15".
     */
    public void ISEND_DOWNLOAD_USER_DATA(String instalerId, final IHttpCallBack callBack) {
        SPUtils.put("user_type", 2);
        String clientVersion = "" + VersionManager.getInstance().getUserClientDeviceDbVersion();
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.downloadUserDevice(instalerId, clientVersion, new IHttpCallBack() {
            @Override
            public void onSuccess(JSONObject data, String errordes) {
                callBack.onSuccess(data, errordes);
            }

            @Override
            public void onFail(int errorcode, String errordes) {
                // Error code 12 is turned into a success with null data and null text, so
                // onSuccess handlers must accept a null JSONObject; every other code is passed on
                // as a failure.
                if (errorcode == 12) {
                    callBack.onSuccess(null, null);
                } else {
                    callBack.onFail(errorcode, errordes);
                }
            }
        });
    }

    public void ISHARE(String shareName, List<Room> roomList, List<BaseControlDevice> shareDevices, int clientType, IHttpCallBack callBack){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.share(shareName,roomList,shareDevices,clientType,callBack);
    }

    public void IGET_ALL_SHARES(IHttpCallBack callBack) {
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.getAllShares(callBack);
    }

    public InterFaceManager IDOWNLOAD_ALL_ROOMS(IHttpCallBack callBack, boolean getVersionOnly){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.downloadAllRooms(callBack,getVersionOnly);
        return interFaceManager;
    }

    public void IUPDATE_ALL_ROOMS(IHttpCallBack callBack){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.updateAllRooms(callBack);
    }

    public InterFaceManager IDOWNLOAD_ALL_IFTTTS(IHttpCallBack callBack, boolean getVersionOnly){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.downloadAllIfttts(callBack,getVersionOnly);
        return interFaceManager;
    }

    public void IUPDATE_ALL_IFTTTS(IHttpCallBack callBack){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.updateAllIfttts(callBack);
    }

    public InterFaceManager IDOWNLOAD_ALL_DEVICEIFTTTS(IHttpCallBack callBack,boolean getVersionOnly){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.downloadAllDeviceIfttts(callBack,getVersionOnly);
        return interFaceManager;
    }

    public void IUPDATE_ALL_DEVICESIFTTTS(IHttpCallBack callBack){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.updateAllDeviceIfttts(callBack);
    }

    public void IGET_ALL_SKU_VERSIONS(IHttpCallBack callBack){
       BusinessManager.getInstance().getAllSkuVersions(null);
    }

    public void ICHECK_TOKEN_VALID(IHttpCallBack callBack){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.checkToken(callBack);
    }

    /**
     * VersionManager is initialised before the project download starts with false;
     * IHAS_DATA_TO_DOWNLOAD makes the same call with true and without this init.
     */
    public void IDOWNLOAD_PROJECT_DATA(IHttpCallBack callBack) {
        VersionManager.getInstance().init();
        BusinessManager.getInstance().downLoadProjectData(false,callBack);
    }

    public void IDOWNLOAD_ALL_BASIC_DATA(IHttpCallBack callBack) {
        BusinessManager.getInstance().downLoadBasicData(callBack);
    }

    public void IUPDATE_ALL_DATAS(IHttpCallBack callBack) {
        // Logs the callback's hashCode, then hands that same object to updateAllDatas.
        LogUtils.d("Jas", "界面输入到回调：" + callBack.hashCode());
        BusinessManager.getInstance().updateAllDatas(callBack);
    }

    public void IGET_ALL_MANAGERS(IHttpCallBack callBack, boolean getVersionOnly){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.downloadAllManagers(callBack,getVersionOnly);
    }

    public void ICREATE_NEW_MANAGER(Manager manager,IHttpCallBack callBack){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.createManager(manager,callBack);
    }

    public void IMODIFY_MANAGER_NAME(Manager manager,IHttpCallBack callBack){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.modifyManagerName(manager,callBack);
    }

    public void IDELETE_MANAGER(Manager manager,IHttpCallBack callBack){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.deleteManager(manager,callBack);
    }

    public void ITRANSFER_MANAGER(Manager fromManager,Manager toManager,IHttpCallBack callBack){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.transferManager(fromManager,toManager,callBack);
    }

    public void IMODIFY_PROJECT_NAME(Project project,IHttpCallBack callBack){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.modifyProjectName(project,callBack);
    }

    public void IHAS_DATA_TO_DOWNLOAD(IHttpCallBack callBack){
        BusinessManager.getInstance().downLoadProjectData(true,callBack);
    }
    public void ICHANGE_INSTALLER_EMAIL(String newEmail, IHttpCallBack callBack) {
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.changeInstallerEmail(newEmail,callBack);
    }

    public void ISEND_QRCODE_TO_EMAIL(String email, IHttpCallBack callBack) {
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.sendQRCodeToEmail(email,callBack);
    }

    public void ICHECK_APP_VERSION(String versionCode, IHttpCallBack callBack) {
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.checkAppMustUpdate(versionCode,callBack);
    }

    public void iSendProjectInfoToEMAIL(String email, IHttpCallBack callBack){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.sendProjectInfoToEmail(email,callBack);
    }

    public void iGetProjectInfo(IHttpCallBack callBack){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.getProjectInfo(callBack);
    }

    /**
     * Sends the installed app version from PhoneUtil.getVersion, whereas ICHECK_APP_VERSION sends
     * a version string the caller supplies.
     */
    public void iCheckAPPCanUpdate(IHttpCallBack callBack){
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.checkAppCanUpdate(PhoneUtil.getVersion(),callBack);
    }


    //=============================================getters===================================================//
    public List<BaseControlDevice> GET_BLE_LIST(){
        // Passes false to getBleList; GET_ALL_DEVICES passes true, and GET_CURRENT reuses the
        // false list when it restores a device.
        return DeviceManager.getInstance().getBleList(false);
    }

    public List<BaseControlDevice> GET_ALL_DEVICES(){
        return DeviceManager.getInstance().getBleList(true);
    }

    public List<BaseControlDevice> GET_NO_ROOM_BLE_LIST(){
        return DeviceManager.getInstance().getNoRoomBleList();
    }

    public List<Share> GET_SHARE_LIST(){
        return ShareManager.getInstance().getShareList();
    }

    public List<Room> GET_ROOMLIST(){
        return AreaManager.getInstance().getAreaList();
    }


    public List<Project> GET_PROJECT_LIST() {
        return ProjectManager.getInstance().getProjectList();
    }

    /**
     * Both project getters return an empty string when nothing has been stored under op_name or
     * opcode.
     */
    public String GET_CURRENT_PROJECT_NAME(){
        return (String) SPUtils.get("op_name","");
    }

    public String GET_CURRENT_PROJECT_CODE(){
        return (String) SPUtils.get("opcode","");
    }

    /**
     * The stored value is cast to boolean and is false until SET_AGREE_AUTHORIZE stores true;
     * nothing in this class sets it back.
     */
    public boolean GET_AGREE_AUTHORIZE() {
        return (boolean) SPUtils.get("user_agree_authorize", false);
    }

    public void SET_AGREE_AUTHORIZE() { SPUtils.put("user_agree_authorize", true); }

    /**
     * Reads opcode_download_success, a different key from the opcode that GET_CURRENT_PROJECT_CODE
     * returns, and counts a project as chosen only when that value is non-null and not empty.
     */
    public boolean IS_PROJECT_CHOOSE() {
        String curOpcode = (String) SPUtils.get("opcode_download_success", "");
        if (curOpcode != null && !curOpcode.equalsIgnoreCase("")) {
            return true;
        } else {
            return false;
        }
    }

    public Room GET_CURRENT_ROOM(){
       return AreaManager.getInstance().getCurrentRoom();
    }

    public void GET_OTA_LIST(Boolean force, IMsgCallBack callBack){
        BusinessManager.getInstance().getOtaList(force,callBack);
    }
    public int GET_SKU_CLOUD_VERSION(short deviceClass,short deviceSku) {
        return OTAMaganer.getInstance().getSkuCloudVersion(deviceClass, deviceSku);
    }

    public BaseControlDevice GET_CURRENT_DEVICE(){
        return DeviceManager.getInstance().getCurrentDevice();
    }

    public BridgeDevice GET_CONNECT_DEVICE(){
        return DeviceManager.getInstance().getConnectDevice();
    }

    /**
     * True only when the adapter reports exactly STATE_CONNECTED; any other state counts as not
     * connected.
     */
    public boolean GET_IS_GATT_CONNECTED(){
        return OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED;
    }

    public boolean GET_IS_DATA_NEED_UPDATE(){
        int usertype = (int) SPUtils.get("user_type", 0);
        // User type 2, the value ISEND_DOWNLOAD_USER_DATA stores, never needs an upload.
        if (usertype == 2) {
            return false;
        } else {
            LogUtils.d("Jas", "本地版本：" + VersionManager.getInstance().getClientDeviceDbVersion() + " 云端版本：" + VersionManager.getInstance().getServerDeviceDbVersion());
            long clientVersion = VersionManager.getInstance().getClientDeviceDbVersion();
            long serverVersion = VersionManager.getInstance().getServerDeviceDbVersion();
            // An upload is needed only when the local version is strictly newer: client 5 with
            // server 4 gives true, while 4 with 4, or 3 with 4, gives false.
            if (clientVersion > serverVersion) {
                LogUtils.d("Jas", "本地版本大于云端版本---需要上传");
                return true;
            } else {
                LogUtils.d("Jas", "本地版本等于或小于云端版本---不需要上传");
                return false;
            }
        }
    }

    public AddQuitGroupParm GET_LAST_ADD_QUIT_PARAM(){
        return BusinessManager.getInstance().getLastAddDelGroupParm();
    }

    public SaveSceneParam GET_LAST_SAVE_SCENE_PARAM(){
        return BusinessManager.getInstance().getLastSaveSceneParam();
    }

    public boolean IS_BUTTON_HAS_SETED(com.ixvizo.sdk.model.Button button){
        return BusinessManager.getInstance().isButtonHasSetScene(button);
    }

    /**
     * Maps stored values 0, 1 and 2 to themselves and any other value to 0, so a stored 3 or -1 is
     * reported as 0.
     */
    public int GET_USER_TYPE(){
        int userType = (int) SPUtils.get("user_type",0);
        int userTypeResult = 0;
        switch (userType) {
            case 0:
                userTypeResult =  0;
                break;
            case 1:
                userTypeResult = 1;
                break;
            case 2:
                userTypeResult = 2;
                break;
        }
        return userTypeResult;
    }

    /**
     * Restores the room and device that SAVE_CURRENT stored under room_id and device_mac, on a new
     * thread, so the method returns before anything is chosen. A null bundle or missing keys leave
     * the selection untouched.
     */
    public void GET_CURRENT(final Bundle savedInstanceState){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(savedInstanceState!=null){
                    String roomId = savedInstanceState.getString("room_id","");
                    // The room is chosen only if the database finds it by that ID; an unknown ID
                    // is ignored.
                    if(roomId!=null&&!roomId.equalsIgnoreCase("")){
                        Room room = DataBaseUtil.getRoomById(roomId);
                        if(room!=null){
                            room.CHOOSE();
                        }
                    }
                    String deviceMac = savedInstanceState.getString("device_mac","");
                    if(deviceMac!=null&&!deviceMac.equalsIgnoreCase("")){
                        List<BaseControlDevice> bleList = DeviceManager.getInstance().getBleList(false);
                        // There is no break, so every listed device whose MAC matches ignoring
                        // case gets CHOOSE; with one device per MAC that is a single call.
                        for (int i = 0; i < bleList.size(); i++) {
                            if(bleList.get(i).getMac().equalsIgnoreCase(deviceMac)){
                                bleList.get(i).CHOOSE();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Writes room_id and device_mac, the keys GET_CURRENT reads, into the bundle on a new thread
     * and returns at once, so callers should wait for onSuccess with 200 before using the bundle.
     * A key is written only if a current room or device exists, and the bundle must not be null
     * when one does.
     */
    public void SAVE_CURRENT(final Bundle savedInstanceState,final IMsgCallBack callBack){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(new PublicManager().GET_CURRENT_ROOM()!=null){
                    savedInstanceState.putString("room_id",new PublicManager().GET_CURRENT_ROOM().getRoomId());
                }

                if(new PublicManager().GET_CURRENT_DEVICE()!=null){
                    savedInstanceState.putString("device_mac",new PublicManager().GET_CURRENT_DEVICE().getMac());
                }

                // callBack may be null; the values are still written, with no notice.
                if(callBack!=null){
                    callBack.onSuccess(200,null,null);
                }
            }
        }).start();
    }

    public List<Manager> GET_MANAGER_LIST(){
        return ManagerManager.getInstance().getManagerList();
    }

    /**
     * Builds a new User from stored values on each call; missing strings become empty and a
     * missing user_type becomes 0. The level is the raw user_type, without the mapping
     * GET_USER_TYPE applies.
     */
    public User GET_CUR_USER(){
        User user = new User();
        user.setIxvizoId((String) SPUtils.get("oppid",""));
        user.setIxvizoToken((String) SPUtils.get("token",""));
        user.setLevel((int)SPUtils.get("user_type",0));
        user.setEmail((String)SPUtils.get("user_email",""));
        return user;
    }

    public String GET_NOW_SHARE_CODE(){
        return (String) SPUtils.get("now_share", "");
    }

    public boolean IS_INSTALLER_HAS_MANAGER(){
        return DataBaseUtil.queryManagerNum()>0;
    }

    public boolean IS_DEVICE_VERSION_LATEST(BaseControlDevice baseControlDevice) {
        return DeviceManager.getInstance().isDeviceVersionLatest(baseControlDevice);
    }

    /**
     * Returns the current target, not the business: 10 after SEND_MESH_OTA, 11 after
     * SEND_SINGLE_OTA and -1 after SEND_STOP_GATT, unless other code changes it in between.
     */
    public int GET_CURRENT_BUSINESS(){
        return BusinessManager.getInstance().getCurrentTarget();
    }

    /**
     * Both oppid and token must be non-null and non-empty; either one missing gives false.
     */
    public boolean isIxvizoIdTokenExist() {
        String ixvizoId = (String) SPUtils.get("oppid", "");
        String token = (String) SPUtils.get("token", "");
        if (ixvizoId == null || token == null || ixvizoId.equalsIgnoreCase("") || token.equalsIgnoreCase("")) {
            return false;
        } else {
            return true;
        }
    }

    public SceneModule getSceneModule(){
        return IftttManager.getInstance().getSceneModule();
    }

    public SceneModule.ModulePlan getUserChooseSceneModulePlan(){
        return IftttManager.getInstance().getUserChooseSceneModulePlan();
    }

    public void listModifyLabel(List<BaseControlDevice> baseControlDevices,String label,String labelCode, String roomCode, String planCode,IMsgCallBack callBack){
        BusinessManager.getInstance().listModifyLabel(baseControlDevices,label,labelCode,roomCode,planCode,callBack);
    }

    /**
     * Each UPDATE_IFTTT_ method hands one value to IftttManager and returns nothing; the SCENE_
     * helpers below call them in fixed sets.
     */
    public void UPDATE_IFTTT_ACTIONS(List<BaseControlDevice> baseControlDevices){
        IftttManager.getInstance().updateActions(baseControlDevices);
    }

    public void UPDATE_IFTTT_TRIGGERS(List<BaseControlDevice> baseControlDevices){
        IftttManager.getInstance().updateTriggers(baseControlDevices);
    }

    public void UPDATE_IFTTT_RULETMPID(int ruleTmpId){
        IftttManager.getInstance().updateRuleTmpId(ruleTmpId);
    }

    public void UPDATE_IFTTT_DOID(int doId){
        IftttManager.getInstance().updateDoId(doId);
    }

    public void UPDATE_IFTTT_PARM(int parm){
        IftttManager.getInstance().updateParm(parm);
    }

    public void UPDATE_IFTTT_SENSOR_THRESHOLD(int threshold){
        IftttManager.getInstance().updateThreshold(threshold);
    }

    public void UPDATE_IFTTT_DAYLIGHT_MODE(int mode){
        IftttManager.getInstance().updateDaylightMode(mode);
    }

    public void UPDATE_IFTTT_NOBODY_DIM(int value){
        IftttManager.getInstance().updateNobodyDim(value);
    }

    public void UPDATE_IFTTT_NOBODY_OFF_DEALY_TIME(int minute){
        IftttManager.getInstance().updateNobodyOffDelayTime(minute);
    }

    public void UPDATE_IFTTT_NOBODY_CCT(int value){
        IftttManager.getInstance().updateNobodyCct(value);
    }

    public void UPDATE_IFTTT_NOBODY_RUN_PERCENT(int value){
        IftttManager.getInstance().updateNobodyRunPercent(value);
    }

    public void UPDATE_IFTTT_NOBODY_SHUTTER_ANGLE(int value){
        IftttManager.getInstance().updateNobodyShutterAngel(value);
    }

    public TriggerActionIfttt GET_TRIGGER_ACTION_IFTTT(){
        return IftttManager.getInstance().getTriggerActionIfttt();
    }

    public List<BaseControlDevice> GET_NO_RES_DEVICES(){
        return DeviceManager.getInstance().getNoResDevices();
    }

    public void SCENE_ONLY_TURN_OFF(){
        // Sets rule template 17, do ID 3 and parm 0 like the other two SCENE_ helpers, but leaves
        // the off-delay time as it was.
        new PublicManager().UPDATE_IFTTT_RULETMPID(17);
        new PublicManager().UPDATE_IFTTT_DOID(3);
        new PublicManager().UPDATE_IFTTT_PARM(0);
        // dim 0 is "turn off" (an edited scene still holds its earlier dim value)
        new PublicManager().UPDATE_IFTTT_NOBODY_DIM(0);
    }

    public void SCENE_ONLY_DIM(int dimValue){
        // Same as SCENE_DIM_THEN_TURN_OFF called with 255 minutes: it writes the same four values
        // and then 255 as the off-delay.
        new PublicManager().UPDATE_IFTTT_RULETMPID(17);
        new PublicManager().UPDATE_IFTTT_DOID(3);
        new PublicManager().UPDATE_IFTTT_PARM(0);
        new PublicManager().UPDATE_IFTTT_NOBODY_DIM(dimValue);
        new PublicManager().UPDATE_IFTTT_NOBODY_OFF_DEALY_TIME(255);
    }

    public void SCENE_DIM_THEN_TURN_OFF(int dimValue,int minute){
        // Writes the three shared values, then the dim and the delay last, the same order as
        // SCENE_ONLY_DIM; each call goes through a new PublicManager, which acts like this one
        // since the class has no fields.
        new PublicManager().UPDATE_IFTTT_RULETMPID(17);
        new PublicManager().UPDATE_IFTTT_DOID(3);
        new PublicManager().UPDATE_IFTTT_PARM(0);
        new PublicManager().UPDATE_IFTTT_NOBODY_DIM(dimValue);
        new PublicManager().UPDATE_IFTTT_NOBODY_OFF_DEALY_TIME(minute);
    }

    public TriggerActionIfttt getButtonTriggerActionIfttts(Button button,List<BaseControlDevice> actions,List<BaseControlDevice> triggers){
        return IftttManager.getInstance().getButtonTriggerActionIfttts(button,actions,triggers);
    }

    public TriggerActionIfttt getModuleTriggerActionIfttts(String sceneId,Button button,List<BaseControlDevice> actions,List<BaseControlDevice> triggers){
        return IftttManager.getInstance().getModuleTriggerActionIfttts(sceneId,button,actions,triggers);
    }

    public void updateChoosePlanId(String planId){
        SPUtils.put("choose_plan_id",planId);
    }

    public boolean hasChoosePlan(){
        // A plan counts as chosen when choose_plan_id holds any non-empty text, as stored by
        // updateChoosePlanId; the default is empty, which gives false.
        String planId = (String) SPUtils.get("choose_plan_id","");
        if(planId.equalsIgnoreCase("")){
            return false;
        }else{
            return true;
        }
    }

    public void CLEAR_ALL_DEVICE(){
        BusinessManager.getInstance().clearAllDevice();
    }

    public void LOGOUT(){
        BusinessManager.getInstance().logOut();
    }

    public TriggerActionIfttt GET_DEFAULT_IFTTTT_MODEL(int devicesNum,TriggerActionIfttt triggerActionIfttt){
        return IftttManager.getInstance().getDefaulModel(devicesNum,triggerActionIfttt);
    }

    public void IDELETE_ACCOUNT(IHttpCallBack callBack){
        // Like the other cloud requests, the account deletion uses a fresh InterFaceManager and
        // reports only through callBack.
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.deleteAccount(callBack);
    }
}
