/*
 * Coordinates the app's Bluetooth mesh lighting operations and its cloud project sync through one
 * shared instance. Most public methods register the caller's callback with OPGATTAdapter under a
 * target code, set currentTarget, netType and psd, and fail with 903 while a scan or connect is
 * running. Otherwise they act through DeviceManager's connected device, first calling
 * OPScanAdapter.beginScanAndConnect when the link is closed. Room, scene, rule and batch work
 * chains device callbacks through shared counters, retries group commands, falls back to unicast
 * and broadcasts "progress_detail" steps. Target 24 marks an addRemoveDevices batch. Cloud sync
 * fires parallel HTTP requests, and a spinning thread counts their markers for up to 20 seconds.
 */
package com.ixvizo.sdk.manger;

import android.annotation.TargetApi;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.bleinterface.IMethod_GradualChange;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.BridgeDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.device.LightCurtainMotorShutter;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.device.PanelVirtual;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.device.SensorMotionDaylight;
import com.ixvizo.sdk.device.SensorMotionDaylightMicrowave;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.model.ButtonDaylight;
import com.ixvizo.sdk.model.DeviceIfttt;
import com.ixvizo.sdk.model.Ifttt;
import com.ixvizo.sdk.model.IftttDaylight;
import com.ixvizo.sdk.model.IftttMotion;
import com.ixvizo.sdk.model.IftttMotionCutrain;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.model.SensorEvent;
import com.ixvizo.sdk.model.TriggerActionIfttt;
import com.ixvizo.sdk.util.FastPacketUtil;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.PhoneUtil;
import com.ixvizo.sdk.util.SKUUtil;
import com.ixvizo.sdk.util.SPUtils;
import com.ixvizo.sdk.vo.AddQuitGroupParm;
import com.ixvizo.sdk.vo.SaveSceneParam;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Holds the business state accessors and the entry points that scan, connect
 * and run device-wide actions such as on/off, search, version query and
 * factory restore, then group, scene, IFTTT, OTA, data-sync and per-device
 * commands.
 */
public class BusinessManager {
    /**
     * Lazily created shared instance. volatile lets the double-checked locking in getInstance hand
     * other threads a fully built object. Methods below reach it through getInstance() even from
     * inside the class, so both routes read and write the same fields.
     */
    private static volatile BusinessManager businessManager;

    /**
     * Password constants. Only startBleScan uses PSD_DEFAULT, the password of a factory-new mesh;
     * the other entry points read the password from the "newpwd" preference instead.
     */
    public static final String PSD_INNOVATION = "acef";
    /**
     * Not final, so it can be reassigned at run time. startBleScan copies whatever it holds into
     * psd when it is called, so a change affects the next pairing scan only.
     */
    public static String PSD_DEFAULT = "0G4V";//默认新密码

    //网络相关
    public static final int TYPE_NET_OLD = 0;
    /**
     * Selects which mesh credentials the next connection uses. startBleScan sets TYPE_NET_OLD. The
     * other entry points that touch it set TYPE_NET_NEW, mostly by writing the literal 1 straight
     * into netType rather than going through setNetType.
     */
    public static final int TYPE_NET_NEW = 1;
    /**
     * 0 表示之前的网络
     * 1 表示新网络
     */
    private int netType;

    /**
     * Password for the next scan-and-connect, read back through getPsd. Entry points copy the
     * "newpwd" preference into it, falling back to the empty string when none is stored.
     * startBleScan uses PSD_DEFAULT instead.
     */
    private String psd;
    /**
     * updateAllDatas stores the message of a 303 device-upload failure here, and its waiting
     * thread stops as soon as this is non-null and reports 303 with it. Both sync methods reset it
     * to null first. The download callbacks' returnMsg parameters shadow this field, so they never
     * write it.
     */
    private String returnMsg;//返回的消息

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public int getNetType() {
        return netType;
    }

    public String getPsd() {
        return psd;
    }

    public void setPsd(String psd) {
        LogUtils.d("Kel", "setPsd");
        this.psd = psd;
    }

    //业务相关
    public static final int BUSINESS_NONE = -1;//没有
    /**
     * Business codes mark the phase of a longer job, mostly OTA, and are stored through
     * setCurrentBusiness. Several callers pass literals: otaSingleDevice passes 12
     * (BUSINESS_OTA_READY_TRANS_FW), meshOta passes 9 (BUSINESS_OTA_READY_MESH_OTA) and
     * checkSingleOtaResult passes 10. startBleScan's scan failure resets the code to -1
     * (BUSINESS_NONE).
     */
    public static final int BUSINESS_SCAN_BROADCAST = 0;//扫描广播包业务
    public static final int BUSINESS_BRIEF_SEARCH = 1;//设备简略查询业务
    public static final int BUSINESS_SET_SHORT_ID = 2;//设备设置短id业务
    public static final int BUSINESS_CHANGE_PWD = 3;//修改密码业务
    public static final int BUSINESS_DETAIL_SEARCH = 4;//详细查询业务
    public static final int BUSINESS_OTA = 5;//OTA业务
    public static final int BUSINESS_DETAIL_SEARCH_SINGLE = 6;//详细查询业务(执行指定地址单播的查询)
    public static final int BUSINESS_OTA_DOWNLOAD_FIREWARE = 7;//OTA下载固件业务
    public static final int BUSINESS_OTA_SEND_FIREWARE = 8;//OTA向设备发送固件业务
    public static final int BUSINESS_OTA_READY_MESH_OTA = 9;//OTA向设备发送OTA命令业务
    public static final int BUSINESS_OTA_READY_CHECK_SINGLE_OTA_RESULT = 10;//OTA读取OTA标识业务

    public static final int BUSINESS_OTA_BEGIN_MESH_OTA = 11;//开始组播MeshOTA
    public static final int BUSINESS_OTA_READY_TRANS_FW = 12;//开始MeshOTA传输固件数据

    /**
     * 当前的业务
     * BUSINESS_NONE 表示没有业务
     * BUSINESS_SCAN_BROADCAST 表示扫描广播包
     * BUSINESS_BRIEF_SEARCH 表示查询设备简要信息
     * BUSINESS_SET_SHORT_ID 表示设备设置短id
     * BUSINESS_CHANGE_PWD 表示修改密码
     * BUSINESS_DETAIL_SEARCH 表示组建查询
     * BUSINESS_OTA 表示OTA主动触发
     * BUSINESS_DETAIL_SEARCH_SINGLE表示详细查询指定设备
     * BUSINESS_OTA_DOWNLOAD_FIREWARE OTA下载固件业务
     * BUSINESS_OTA_SEND_FIREWARE   OTA向设备发送固件业务
     * BUSINESS_OTA_READY_MESH_OTA OTA向设备发送OTA命令业务
     */
    private int currentBusiness;


    /**
     * Walk positions for joinQuitLight. currentPanelNum indexes the current room's PanelEuScene
     * panels and currentButtonNo indexes the current panel's command buttons. addDelGroup zeroes
     * both before each device, so in a batch every light starts again at the first panel.
     */
    private int currentPanelNum = 0;//初始化绑定传感器默认0 当前面板的个数
    private int currentButtonNo = 0;//当前面板的按钮
    /**
     * Index of the button whose group joinQuitPanel is currently joining or quitting. It first
     * indexes the panel's command buttons, then, after being reset to 0, the scene buttons that
     * carry rules. joinQuitPanel zeroes it before its first command.
     */
    private int currentPanelButtonNum;

    /**
     * Positions in the rule jobs. curSetIftttDeviceNum indexes both triggerActionIfttt's action
     * devices and its ifttts list in setIfttt, so the two lists must line up entry by entry.
     * curDelIftttDeviceNum indexes the device list in doDeleteIfttt.
     */
    private int curSetIftttDeviceNum = 0;//当前设置Ifttt的设备数
    private int curDelIftttDeviceNum = 0;//当前删除Ifttt的设备数
    /**
     * Rule being filled in and sent to the device at curSetIftttDeviceNum. setIfttt and its
     * nextDevice replace it with the next entry of getIfttts() before each device.
     */
    private Ifttt curDeviceIfttt;//单个设备的Ifttt设置数据。
    /**
     * Target codes name the reply the app is waiting for and key the callback given to
     * OPGATTAdapter.setTopCallBack. Many methods pass literals instead of these names: groupDim
     * passes 8 (TARGET_ALL_ROOM_DIM), groupOnOff 5, connectDeviceDetail 4, connectNewNet 1 and
     * startBleScan 2. Most failure paths restore -1 (TARGET_NONE).
     */
    public static final int TARGET_NONE = -1;//没有等待任何回复
    public static final int TARGET_REFRESH_DEVICES = 0;//等待刷新设备列表回复
    public static final int TARGET_CONNECT_NEW_NET = 1;
    public static final int TARGET_PAIR = 2;//等待配对状回复
    public static final int TARGET_RESTORE = 3;//等待恢复出厂设置回复
    public static final int TARGET_ENTER_DEVICE_DETAIL = 4;// 等待进入设备详情界面回复
    public static final int TARGET_ALL_ROOM_ON_OFF = 5;//房间所有设备开关 和查询mesh时间
    public static final int TARGET_JOIN_GROUP = 6;//检查设备加入房间
    public static final int TARGET_FIND_FORGET_DEVICES = 7;//找回丢失的设备
    public static final int TARGET_ALL_ROOM_DIM = 8;//修改房间中的所有的设备类型的亮度（设置最大百分比）
    public static final int TARGET_ALL_MESH_ON_OFF = 9;//接收Mesh组的开关状态
    public static final int TARGET_MESH_OTA = 10; //Mesh组OTA
    public static final int TARGET_SINGLE_OTA = 11; //单个OTA

    public static final int TARGET_IFTTT_SET = 13; //设置Ifttt属性
    public static final int TARGET_SIGLE_OPEN_CLOSE = 14; //单控逐台设置开关状态
    public static final int TARGET_DIM_STEP = 15;  //亮度步进调节
    public static final int TARGET_SIGLE_DIM = 16; //单控亮度设置
    public static final int TARGET_GROUP_SET_SCENE = 17;//组播设置当前场景，包括添加设备时候会默认添加到现在的场景
    public static final int TARGET_GROUP_CALL_SCENE = 18;//组播调用场景
    public static final int TARGET_QUERY_VERSION = 19;//查询版本

    /**
     * addDelGroup sets 6 for a single join and 20 for a single quit. addRemoveDevices sets 24 for
     * a whole batch, and while the target is 24 the join and quit helpers neither reset it nor
     * broadcast their own progress steps.
     */
    public static final int TARGET_QUIT_GROUP = 20;//呼吸设备或删除房间退群
    public static final int TARGET_PANEL_BUTTON_CLICK = 21;//面板双击button
    public static final int TARGET_SET_PIR_PARAM = 22;//设置人体传感器参数

    public static final int TARGET_DEVICE_NOTIFY = 23;//设备主动推送消息业务

    public static final int TARGET_GROUP_JOIN_REMOVE_DEVICES = 24;//组播单播添加设备到房间
    public static final int TARGET_READ_SENSOR_DELAY_TIME = 25;//读取传感器数据

    public static final int TARGET_GROUP_DEL_IFTTT = 26;//组播删除设备的所有IFTTT
    public static final int TARGET_GROUP_ENABLE_DISABLE_IFTTT = 27;//组播使能客户端所有IFTTT

    public static final int TARGET_SIGLE_OPEN_CLOSE_ONE_BY_ONE = 28;//逐台打开
    public static final int TARGET_SIGLE_DIM_ONE_BY_ONE = 29;//逐台设置亮度
    public static final int TARGET_SIGLE_CCT = 30;//单控色温调节
    public static final int TARGET_GROUP_CCT_STEP = 31;//多控步进色温调节
    public static final int TARGET_GROUP_CCT = 32;//多控色温调节
    public static final int TARGET_SINGLE_CCT_ONE_BY_ONE = 33;//逐台设置色温

    public static final int TARGET_QUERY_SMART_PARAM = 34;//逐台查询智能面板参数

    public static final int TARGET_DELELTE_DEVICES_ONE_BY_ONE = 35;//逐台从房间删除

    private static final int TARGET_REFRESH_LIST_RSSI = 36;//刷新列表的信号强度值

    /**
     * Codes 36 to 42 are used only inside this class, through literals. refreshDevicesRssi passes
     * 36, curtainRunPercent and curtainStop 37, shutterAngle 38 and curtainForce 39.
     * curtainRunPercentOneByOne passes 40, curtainShutterAngleOneByOne and sendGradualChangeTime
     * 41, and sendGradualChangeEnable 42.
     */
    private static final int TARGET_CURTAIN_RUN_PERCENT = 37;//百分比控制窗帘

    private static final int TARGET_SHUTTER_ANGLE = 38;//CCFL角度控制
    private static final int TARGET_CURTAIN_FORCE = 39;//力量等级
    private static final int TARGET_CURTAIN_PERCENT_ONE_BY_ONE = 40;//百分比控制窗帘逐台控制

    private static final int TARGET_SET_GRADUAL_TIME = 41;//设置渐变时间

    private static final int TARGET_SHUTTER_ANGLE_ONE_BY_ONE = 41;//逐台设置CCFL角度

    private static final int TARGET_SET_GRADUAL_CHANGE_ENABLE = 42;//设置渐变

    /**
     * Declared apart from the numeric run; groupCommandDirectly passes the literal 12 for it.
     */
    public static final int TARGET_COMMAND_DIRECTLY = 12;//直接操作设备


    /**
     * 当前等待回复的目标
     */
    private int currentTarget;//等待回复的目标


    /**
     * Index into the list of rule-bearing sensor events that joinQuitSensor's quit path leaves one
     * group at a time. It is reset to 0 at the start and advanced after each event's quit
     * succeeds.
     */
    private int currentSensorEventNum;//当前需要配置事件传感器的数量
    /**
     * Group-command failure counters for the sensor, panel and light helpers. A counter reaches 3
     * once the first send and two resends have failed. The sensor and panel helpers then try
     * unicast, while the light helper reports the failure. Successful steps reset the counters to
     * 0, so each step gets the same three tries.
     */
    private int sensorJoinQuitRoomFailTimes;//传感器加入退出房间的失败次数
    private int panelJoinQuitRoomFailTimes;//智能面板加入房间的失败次数
    private int lightJoinQuitGroupRetryTimes;//灯加入退出房间的失败次数

    /**
     * Per-device failure counters for doDeleteIfttt and setIfttt. Each is reset to 0 when its job
     * moves on to the next device, so every device gets up to three sends.
     */
    private int delIftttFailTimes;//删除Ifttt失败次数
    private int setIftttFailTImes;//设置Ifttt失败次数
    /**
     * Index of the device being handled by addRemoveDevices or doResetDevicesOneByOne. Both zero
     * it at the start and share this one field.
     */
    private int nowOneByOneNum;//现在进行单控逐台操作的设备数
    /**
     * State for the unicast fallback. singleRetryDeviceNum walks the devices that did not
     * acknowledge the group command, and singleRetrySuccessList collects those that answered a
     * unicast. The answering devices are then removed from the pending list by case-insensitive
     * MAC match.
     */
    private int singleRetryDeviceNum;//重试的设备数量
    private ArrayList<BaseControlDevice> singleRetrySuccessList = new ArrayList<>();

    /**
     * Devices whose step failed in the current addRemoveDevices or reset batch. It is replaced
     * with a new empty list when a batch starts and handed to the caller with 901 at the end.
     */
    private ArrayList<BaseControlDevice> failDealDevices;//失败的设备
    /**
     * hashCode of the callback given to the latest updateAllDatas call. Each upload failure
     * handler compares the callback it captured against this value, so a late failure from an
     * earlier call no longer matches and reports nothing.
     */
    private int curUpdateCallBackHashCode;
    /**
     * One-shot guards for the basic download, the upload and the project download. Each is set to
     * true when a run starts. A failure handler that reports sets its guard to false, which also
     * stops the waiting thread from reporting again. updateAllDatas also clears its guard after
     * reporting success.
     */
    private Boolean canDownloadBasicDatasCallBack;//能够下载基本数据的回调
    private Boolean canUpdateAllDatasCallBack;//能够下载所有数据的回调
    private Boolean canDownLoadProjectDataCallBack;//能够下载所有数据包括工程基本数据的回调

    /**
     * Callback queues for the project and basic data downloads and the upload. Each starts empty
     * and holds arbitrary callback objects. The HTTP threads add to them while a waiting thread
     * spins on their size, so they are thread-safe lists.
     */
    private List<Object> downloadProjectDataCallBacks = new CopyOnWriteArrayList<>();
    /**
     * Markers 1 to 4 of the project requests that actually returned data; code 12 counts toward
     * downloadProjectDataCallBacks but not here. Its size decides whether a check run reports data
     * to download, and how many database callbacks the processing phase waits for.
     */
    private List<Object> downloadProjectDataRealSuccesss = new CopyOnWriteArrayList<>();
    /**
     * Markers added as each dealDownload* call finishes writing its data. The processing thread
     * waits until this list is as long as downloadProjectDataRealSuccesss.
     */
    private List<Object> dealdownloadProjectDataCallBacks = new CopyOnWriteArrayList<>();
    /**
     * Markers 1 to 3 of downLoadBasicData's three requests; the waiting thread reports success
     * once it holds three.
     */
    private List<Object> downloadBasicDataCallBacks = new CopyOnWriteArrayList<>();
    /**
     * Markers 1 to 4 of updateAllDatas' four uploads, appended only through
     * addToUploadProjectDataList.
     */
    private List<Object> uploadProjectDataCallBacks = new CopyOnWriteArrayList<>();

    /**
     * Arguments of the latest addDelGroup call, overwritten at its start and readable through
     * getLastAddDelGroupParm.
     */
    private AddQuitGroupParm lastAddDelGroupParm = new AddQuitGroupParm();
    /**
     * Room group, scene and callback of the latest setGroupDeviceSetScene call, overwritten at its
     * start and readable through getLastSaveSceneParam.
     */
    private SaveSceneParam lastSaveSceneParam = new SaveSceneParam();

    public SaveSceneParam getLastSaveSceneParam() {
        return lastSaveSceneParam;
    }

    public void setLastSaveSceneParam(SaveSceneParam param) {
        this.lastSaveSceneParam = param;
    }

    public AddQuitGroupParm getLastAddDelGroupParm() {
        return lastAddDelGroupParm;
    }

    public void setLastAddDelGroupParm(AddQuitGroupParm parm) {
        this.lastAddDelGroupParm = parm;
    }

    /**
     * The unsynchronized first test avoids taking the lock once the instance exists. The second
     * test inside the lock stops two racing threads from each creating an instance.
     */
    public static BusinessManager getInstance() {
        if (businessManager == null) {
            synchronized (BusinessManager.class) {
                if (businessManager == null) {
                    businessManager = new BusinessManager();
                }
            }
        }
        return businessManager;
    }

    public int getCurrentBusiness() {
        return currentBusiness;
    }

    public void setCurrentBusiness(int currentBusiness) {
        LogUtils.d("Kel", "121 当前业务 " + currentBusiness);
        this.currentBusiness = currentBusiness;
    }

    public int getCurrentTarget() {
        return currentTarget;
    }

    /**
     * currentTarget is read by isAllowProcessData and by the join and quit helpers, which spot an
     * addRemoveDevices batch by the value 24. findforgetDevice and the notify methods also read it
     * after their waits, reporting success only if it still holds the value they set.
     */
    public void setCurrentTarget(int currentTarget) {
        this.currentTarget = currentTarget;
    }


    /**
     * Fetches the cloud firmware version for each distinct product class and SKU among the known
     * devices. The inner loop keeps only the first device of each pair, so three lights of one
     * model plus one panel give two requests. Each request reports to callBack separately, so the
     * caller receives one callback per pair.
     */
    public void getAllSkuVersions(IHttpCallBack callBack) {
        List<BaseControlDevice> devices = new ArrayList<>();//去除相同的sku
        List<BaseControlDevice> tempDevices = DeviceManager.getInstance().getBleList(false);
        // add stays true only when no device kept so far shares both the product SKU and the
        // product class of this one.
        for (int i = 0; i < tempDevices.size(); i++) {
            boolean add = true;
            for (int j = 0; j < devices.size(); j++) {
                if (tempDevices.get(i).getProductSku() == devices.get(j).getProductSku() &&
                        tempDevices.get(i).getProductClass() == devices.get(j).getProductClass()) {
                    add = false;
                    break;
                }
            }
            if (add) {
                devices.add(tempDevices.get(i));
            }
        }
        for (int i = 0; i < devices.size(); i++) {
            new InterFaceManager().getAllSkusVersions(devices.get(i).getProductClass(), devices.get(i).getProductSku(), callBack);
            try {
                // Spaces out the requests on the calling thread; with five distinct models the
                // call blocks for about 300 ms of sleep in total.
                Thread.sleep(60);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the firmware for cls and sku into a directory named by SKUUtil.getStringClassSKu,
     * then starts otaSingleDevice with the same arguments and callback. A download failure reports
     * 914 to callBack. callBack is dereferenced for logging, so it must not be null.
     */
    public void getFireWare(String mac, short cls, short sku, IMsgCallBack callBack) {//所有的回调为ota的回调
        String firmAdress = OTAMaganer.getInstance().getSkuFirmAddress(cls, sku);
        String firmSaveDir = SKUUtil.getStringClassSKu(cls, sku);
        // Registers callBack under whatever target is current rather than under a fixed code, then
        // marks the firmware-download phase.
        OPGATTAdapter.getInstance().setTopCallBack(BusinessManager.getInstance().getCurrentTarget(), callBack);
        setCurrentBusiness(BUSINESS_OTA_DOWNLOAD_FIREWARE);
        LogUtils.d("Kel", "开始下载固件 回调=" + callBack.hashCode());
        // The download address is the one OTAMaganer holds for this class and SKU.
        new InterFaceManager().downloadOtaFirm(firmAdress, firmSaveDir, new IHttpCallBack() {
            @Override
            public void onSuccess(JSONObject json, String msg) {
                getInstance().otaSingleDevice(mac, cls, sku, callBack);
                // The cloud version becomes the recorded local version as soon as the OTA has been
                // started, before its outcome is known.
                OTAMaganer.getInstance().setSkuLocalVersion(cls, sku, OTAMaganer.getInstance().getSkuCloudVersion(cls, sku));
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // The download's own code and message are replaced by 914, with no data.
                callBack.onFail(914, null, null);
            }
        });
    }

    /**
     * 网络地址的选择 (新网络地址,新密码)
     *
     * @param on
     * @param callBack
     */
    public void allLightOnOff(final boolean on, final IMsgCallBack callBack) {
        // State is set before any check, so even a call rejected with 903 leaves the target at
        // TARGET_ALL_MESH_ON_OFF and psd reloaded from "newpwd".
        OPGATTAdapter.getInstance().setTopCallBack(TARGET_ALL_MESH_ON_OFF, callBack);
        setCurrentTarget(TARGET_ALL_MESH_ON_OFF);
        setNetType(TYPE_NET_NEW);
        getInstance().setPsd((String) SPUtils.get("newpwd", ""));

        // A running scan rejects the request with 903 at once. The checks below are reached only
        // when no scan is in progress.
        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }

        // Three connection cases follow. A connect in progress also rejects with 903, an open link
        // acts at once, and any other state scans and connects before acting.
        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING) {//断开状态直接返回失败
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {//已经连接成功的状态
            if (DeviceManager.getInstance().getConnectDevice() != null) {//当前设备如果存在就执行全网开关
                // allMeshOnOff takes no reply callback, so success is reported as soon as the
                // command is issued, not when devices acknowledge it.
                DeviceManager.getInstance().getConnectDevice().allMeshOnOff(on);
                if (callBack != null) {
                    callBack.onSuccess(200, null, null);
                }
            } else {
                callBack.onFail(903, null, null);
            }
        } else {//否则就扫描并且进行连接
            // Once the scan has connected, the inner callback runs the same action and passes the
            // scan's own success code and data through to callBack.
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int successCode, String msg, List<?> obj) {
                    if (DeviceManager.getInstance().getConnectDevice() != null) {
                        DeviceManager.getInstance().getConnectDevice().allMeshOnOff(on);
                        if (callBack != null) {
                            callBack.onSuccess(successCode, msg, obj);
                        }
                    } else {
                        callBack.onFail(903, null, null);
                    }
                }

                @Override
                public void onFail(int errorCode, String content, List<?> obj) {
                    if (callBack != null) {
                        callBack.onFail(errorCode, content, obj);
                    }
                }
            }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
        }
    }

    /**
     * 找回丢失的设备
     *
     * @param callBack 结果回调
     */
    public void findforgetDevice(final IMsgCallBack callBack) {
        // Asks the mesh for a brief device listing to recover devices missing from the local list.
        // The callback is registered under TARGET_REFRESH_DEVICES before the scan and connection
        // checks.
        OPGATTAdapter.getInstance().setTopCallBack(TARGET_REFRESH_DEVICES, callBack);
        netType = TYPE_NET_NEW;
        getInstance().setCurrentTarget(TARGET_REFRESH_DEVICES);
        getInstance().setPsd((String) SPUtils.get("newpwd", ""));

        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }

        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING) {//断开状态直接返回失败
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {//已经连接成功的状态
            if (DeviceManager.getInstance().getConnectDevice() != null) {//当前设备如果存在就执行简略查询
                // With the link already open, the brief search runs and the calling thread then
                // blocks for 20 seconds. Success is reported only if the target is still
                // TARGET_REFRESH_DEVICES afterwards. If another entry point changed the target
                // meanwhile, callBack gets no result from this branch.
                DeviceManager.getInstance().getConnectDevice().briefSearch(null);
                try {
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (getInstance().getCurrentTarget() == TARGET_REFRESH_DEVICES) {
                    callBack.onSuccess(200, null, null);
                }
            } else {
                callBack.onFail(903, null, null);
            }
        } else {//否则就扫描并且进行连接
            // Sets connect-state type 2 and drops any link before scanning. The same pair of calls
            // comes before every forced reconnect in this class.
            OPGATTAdapter.getInstance().setGattConnectStateType(2);
            OPGATTAdapter.getInstance().disConnect();
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int successCode, String msg, List<?> obj) {
                    if (DeviceManager.getInstance().getConnectDevice() != null) {
                        // In this branch callBack hears only failures directly. After a successful
                        // scan the brief search runs with no callback of its own.
                        DeviceManager.getInstance().getConnectDevice().briefSearch(null);
                    } else {
                        callBack.onFail(903, null, null);
                    }
                }

                @Override
                public void onFail(int errorCode, String content, List<?> obj) {
                    if (callBack != null) {
                        // The scan's failure content and data are dropped; only the code is passed
                        // on.
                        callBack.onFail(errorCode, null, null);
                    }
                }
            }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
        }
    }

    /**
     * 组播查询设备版本
     *
     * @param cls
     * @param sku
     */
    public void queryDevicesVersion(final short cls, final short sku, final boolean leRetry, final IMsgCallBack callBack) {
        // Queries firmware versions over the mesh. When cls and sku are both 0, every known device
        // is queued for the detailed search; otherwise only devices with that product class and
        // SKU are queued. A failed search is still reported as success with code 200, so only a
        // blocked or failed connection reaches onFail.
        LogUtils.d("Kel", "开始组播查询设备版本: cls = " + cls + " sku = " + sku);
        OPGATTAdapter.getInstance().setTopCallBack(TARGET_QUERY_VERSION, callBack);
        netType = TYPE_NET_NEW;///查询版本默认使用新的网络地址
        getInstance().setCurrentTarget(TARGET_QUERY_VERSION);
        getInstance().setPsd((String) SPUtils.get("newpwd", ""));

        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }


        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING) {//断开状态直接返回失败
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {//已经连接成功的状态
            // Rebuilds the brief list as the set of devices the detailed search should query. For
            // example, queryDevicesVersion(0, 0, ...) from getOtaList queues every device, while a
            // specific pair queues only the matching devices.
            DeviceManager.getInstance().initBriefList();
            List<BaseControlDevice> tempList = DeviceManager.getInstance().getBleList(false);
            for (int j = 0; j < tempList.size(); j++) {
                if (cls == 0 && sku == 0) {
                    DeviceManager.getInstance().addOrUpdateBriefScanDevice(tempList.get(j), false);//全部更新
                } else {
                    if (cls == tempList.get(j).getProductClass() && sku == tempList.get(j).getProductSku()) {
                        DeviceManager.getInstance().addOrUpdateBriefScanDevice(tempList.get(j), false);
                    }
                }
            }
            if (DeviceManager.getInstance().getConnectDevice() != null) {//当前设备如果存在就执行查询版本操作
                // The connected branch passes true as the first detailSearchQuick argument
                // whatever leRetry holds; the scan branch below passes leRetry.
                DeviceManager.getInstance().getConnectDevice().detailSearchQuick(true, new IMsgCallBack() {
                    @Override
                    public void onSuccess(int successCode, String msg, List<?> obj) {
                        if (callBack != null) {
                            callBack.onSuccess(200, msg, obj);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String content, List<?> obj) {
                        if (callBack != null) {
                            // A failed search is passed on as onSuccess with code 200 and the
                            // search's content and data.
                            callBack.onSuccess(200, content, obj);
                        }
                    }
                });
            } else {
                callBack.onFail(903, null, null);
            }
        } else {//否则就扫描并且进行连接
            // Without a link, the same list rebuild and search run inside the scan's success
            // callback, so the list is rebuilt only after connecting.
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int successCode, String msg, List<?> obj) {
                    DeviceManager.getInstance().initBriefList();//初始化简略列表
                    List<BaseControlDevice> tempList = DeviceManager.getInstance().getBleList(false);
                    for (int j = 0; j < tempList.size(); j++) {
                        if (cls == 0 && sku == 0) {
                            DeviceManager.getInstance().addOrUpdateBriefScanDevice(tempList.get(j), false);//全部更新
                        } else {
                            if (cls == tempList.get(j).getProductClass() && sku == tempList.get(j).getProductSku()) {
                                DeviceManager.getInstance().addOrUpdateBriefScanDevice(tempList.get(j), false);
                            }
                        }
                    }
                    if (DeviceManager.getInstance().getConnectDevice() != null) {//当前设备如果存在就执行查询版本操作
                        DeviceManager.getInstance().getConnectDevice().detailSearchQuick(leRetry, new IMsgCallBack() {
                            @Override
                            public void onSuccess(int successCode, String msg, List<?> obj) {
                                if (callBack != null) {
                                    // Here the search's own success code is passed through, while
                                    // the connected branch always reports 200.
                                    callBack.onSuccess(successCode, msg, obj);
                                }
                            }

                            @Override
                            public void onFail(int errorCode, String content, List<?> obj) {
                                if (callBack != null) {
                                    callBack.onSuccess(200, content, obj);
                                }
                            }
                        });
                    } else {
                        callBack.onFail(903, null, null);
                    }
                }

                @Override
                public void onFail(int errorCode, String content, List<?> obj) {
                    if (callBack != null) {
                        callBack.onFail(errorCode, null, null);
                    }
                }
            }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
        }
    }

    /**
     * 恢复出厂设置任务
     *
     * @param callBack 恢复出厂回调
     */
    public void restoreDeviceAll(final IMsgCallBack callBack) {
        // Factory-resets every device in the mesh. The local device, rule and device-rule tables
        // and the brief list are cleared, then areas and the BLE list are reloaded.
        // restoreAllDevice is sent with callBack only after both reloads succeed, and callBack
        // then receives the restore's result.
        OPGATTAdapter.getInstance().setTopCallBack(TARGET_RESTORE, callBack);
        netType = TYPE_NET_NEW;
        getInstance().setCurrentTarget(TARGET_RESTORE);
        getInstance().setPsd((String) SPUtils.get("newpwd", ""));

        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }

        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING) {//断开状态直接返回失败
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {//已经连接成功的状态
            // Local data is deleted before any reset command is sent, so the local tables are
            // empty even if the restore later fails.
            DataBaseUtil.deleteAllDevices(false);
            DataBaseUtil.deleteAllIfttts();
            DataBaseUtil.deleteAllBaseControlDeviceIfttts();
            DeviceManager.getInstance().emptyBriefList();
            AreaManager.getInstance().init(new IMsgCallBack() {
                @Override
                public void onSuccess(int successCode, String msg, List<?> obj) {
                    DeviceManager.getInstance().initBleList(new IMsgCallBack() {
                        @Override
                        public void onSuccess(int successCode, String msg, List<?> obj) {
                            // Runs only after both the area init and the BLE list init succeed. If
                            // either fails, the restore is not sent and callBack gets the failure.
                            DeviceManager.getInstance().getConnectDevice().restoreAllDevice(callBack);
                        }

                        @Override
                        public void onFail(int errorCode, String content, List<?> obj) {
                            if (callBack != null) {
                                callBack.onFail(errorCode, content, obj);
                            }
                        }
                    });
                }

                @Override
                public void onFail(int errorCode, String content, List<?> obj) {
                    if (callBack != null) {
                        callBack.onFail(errorCode, content, obj);
                    }
                }
            });
        } else {
            // Without an open link, the method forces a disconnect and scans; after login the same
            // clear, reload and restore sequence runs.
            OPGATTAdapter.getInstance().setGattConnectStateType(2);
            OPGATTAdapter.getInstance().disConnect();
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int successCode, String msg, List<?> obj) {
                    LogUtils.d("Kel", "扫描后登录成功，开始设备复位");

                    // Same wipe and reload as in the connected branch, run only once the scan has
                    // logged in.
                    DataBaseUtil.deleteAllDevices(false);
                    DataBaseUtil.deleteAllIfttts();
                    DataBaseUtil.deleteAllBaseControlDeviceIfttts();
                    DeviceManager.getInstance().emptyBriefList();
                    AreaManager.getInstance().init(new IMsgCallBack() {
                        @Override
                        public void onSuccess(int successCode, String msg, List<?> obj) {
                            DeviceManager.getInstance().initBleList(new IMsgCallBack() {
                                @Override
                                public void onSuccess(int successCode, String msg, List<?> obj) {
                                    DeviceManager.getInstance().getConnectDevice().restoreAllDevice(callBack);
                                }

                                @Override
                                public void onFail(int errorCode, String content, List<?> obj) {

                                }
                            });
                        }

                        @Override
                        public void onFail(int errorCode, String content, List<?> obj) {

                        }
                    });
                }

                @Override
                public void onFail(int errorCode, String content, List<?> obj) {
                    if (callBack != null) {
                        callBack.onFail(errorCode, content, obj);
                    }
                }
            }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
        }
    }

    /**
     * Sets brightness for a whole group; the literal 8 is TARGET_ALL_ROOM_DIM and 1 is
     * TYPE_NET_NEW. Unlike the earlier methods, it returns early after each check instead of
     * nesting branches. Success is reported once allGroupDim is issued, without waiting for
     * replies.
     */
    public void groupDim(final int gpNo, final int bright, final IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(8, callBack);
        netType = 1;
        getInstance().setCurrentTarget(8);
        getInstance().setPsd((String)SPUtils.get("newpwd", ""));
        if(OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING){
            //正在scanning
            if(callBack != null){
                callBack.onFail(903, null, null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING){
            //gatt正在连接
            if(callBack != null){
                callBack.onFail(903, null, null);
            }
            return;
        }
        // Past the two rejections above, any state other than connected scans and connects, then
        // sends the group command from the success callback.
        if(OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED){
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    if(DeviceManager.getInstance().getConnectDevice() != null) {
                        DeviceManager.getInstance().getConnectDevice().allGroupDim(gpNo, bright);
                        if(callBack != null){
                            callBack.onSuccess(succode, content, objects);
                        }
                    }else if(callBack != null){
                        callBack.onFail(903, null, null);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    if(callBack != null){
                        callBack.onFail(failcode, content, objects);
                    }
                }
            }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
            return;
        }
        // With the link open, a missing connected device gives 903 and nothing is sent.
        if(DeviceManager.getInstance().getConnectDevice() != null) {
            DeviceManager.getInstance().getConnectDevice().allGroupDim(gpNo, bright);
            if(callBack != null){
                callBack.onSuccess(200, null, null);
            }
        }else if(callBack != null){
            callBack.onFail(903, null, null);
        }
    }

    /**
     * Starts a firmware update on one device. With a mac, the scanner accepts only that MAC,
     * product class and SKU, and the current link is dropped first; without one, any device may be
     * used. The callback is registered under the current target, and business code 12 is set
     * before the scan and connection checks.
     */
    public void otaSingleDevice(String mac, final short cls, final short sku, final IMsgCallBack callBack){
        int scantime = 5000;
        int moreDevice = 3;
        OPGATTAdapter.getInstance().setTopCallBack(getInstance().getCurrentTarget(), callBack);
        netType = 1;
        getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if(mac != null){
            LogUtils.d("Jas","准备固定mac连接");
            OPScanAdapter.getInstance().isConirmMac(true);
            OPScanAdapter.getInstance().setConfirmConnectMac(mac);
            OPScanAdapter.getInstance().setConfirmConnectCls(cls);
            OPScanAdapter.getInstance().setConfirmConnectSku(sku);
            // For a pinned MAC the scan arguments become 10000 and 1 instead of the default 5000
            // and 3.
            scantime = 10000;
            moreDevice = 1;
            OPGATTAdapter.getInstance().setGattConnectStateType(2);
            OPGATTAdapter.getInstance().disConnect();
        }else{
            LogUtils.d("Jas","任意mac连接");
            OPScanAdapter.getInstance().isConirmMac(false);
        }
        getInstance().setCurrentBusiness(12);
        if(OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING){
            LogUtils.d("Jas","正在scanning");
            if(callBack != null){
                callBack.onFail(903, null, null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING){
            LogUtils.d("Jas","gatt正在连接");
            if(callBack != null){
                callBack.onFail(903, null, null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED){
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    if(DeviceManager.getInstance().getConnectDevice() != null) {
                        DeviceManager.getInstance().getConnectDevice().otaSingleDevice(cls, sku, callBack);
                    }else if(callBack != null){
                        callBack.onFail(903, null, null);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    if(callBack != null){
                        callBack.onFail(failcode, content, objects);
                    }
                }
            }, scantime, moreDevice);
            return;
        }
        if(DeviceManager.getInstance().getConnectDevice() != null) {
            DeviceManager.getInstance().getConnectDevice().otaSingleDevice(cls, sku, callBack);
            // Only the already-connected path also installs callBack as the adapter's business
            // callback after starting the update.
            OPGATTAdapter.getInstance().setBusinessCallBack(callBack);
        }else if(callBack != null){
            callBack.onFail(903, null, null);
        }
    }

    /**
     * Switches a room group on or off; the literal 5 is TARGET_ALL_ROOM_ON_OFF. Success is
     * reported once allGroupOnOff is issued, since it takes no reply callback.
     */
    public void groupOnOff(int roomGpNo, boolean on, final IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(5, callBack);
        netType = 1;
        getInstance().setCurrentTarget(5);
        getInstance().setPsd((String)SPUtils.get("newpwd", ""));
        if(OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING){
            LogUtils.d("Jas","正在scanning");
            if(callBack != null){
                callBack.onFail(903, null, null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING){
            LogUtils.d("Jas","gatt正在连接");
            if(callBack != null){
                callBack.onFail(903, null, null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED){
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    if(DeviceManager.getInstance().getConnectDevice() != null) {
                        DeviceManager.getInstance().getConnectDevice().allGroupOnOff(roomGpNo, on);
                        if(callBack != null){
                            callBack.onSuccess(succode, content, objects);
                        }
                    }else if(callBack != null){
                        callBack.onFail(903, null, null);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    if(callBack != null){
                        callBack.onFail(failcode, content, objects);
                    }
                }
            }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
            return;
        }
        if(DeviceManager.getInstance().getConnectDevice() != null) {
            DeviceManager.getInstance().getConnectDevice().allGroupOnOff(roomGpNo, on);
            if(callBack != null){
                callBack.onSuccess(200, null, null);
            }
        }else if(callBack != null){
            callBack.onFail(903, null, null);
        }
    }

    /**
     * Only makes sure a link exists; no device command is sent, and target is stored whatever its
     * value. With refreshBusinessCallBack true, callBack is registered under 4
     * (TARGET_ENTER_DEVICE_DETAIL) and a scan success is reported as 200 with no data. With false,
     * callBack is handed straight to the scanner and receives its raw results.
     */
    public void connectDeviceDetail(final IMsgCallBack callBack, boolean refreshBusinessCallBack, int target){
        if(refreshBusinessCallBack == true){
            OPGATTAdapter.getInstance().setTopCallBack(4, callBack);
        }
        netType = 1;
        getInstance().setCurrentTarget(target);
        getInstance().setPsd((String)SPUtils.get("newpwd", ""));
        if(OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING){
            //正在scanning
            if(callBack != null){
                LogUtils.d("Jas","3");
                callBack.onFail(903, null, null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING){
            //gatt正在连接
            if(callBack != null){
                LogUtils.d("Jas","2");
                callBack.onFail(903, null, null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED){
            if(refreshBusinessCallBack == true){
                OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        if(callBack != null){
                            callBack.onSuccess(200, null, null);
                        }
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        if(callBack != null){
                            LogUtils.d("Jas","1 ");
                            callBack.onFail(failcode, content, objects);
                        }
                    }
                }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
            }else {
                // callBack receives the scanner's own success and failure values unchanged here.
                OPScanAdapter.getInstance().beginScanAndConnect(true, callBack, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
            }
            return;
        }

        // Already connected, so nothing is needed and success is reported immediately.
        if(callBack != null){
            callBack.onSuccess(200, null, null);
        }
    }

    /**
     * Same shape as connectDeviceDetail, with target 1 (TARGET_CONNECT_NEW_NET) fixed. In the
     * wrapped scan path every failure is reported as 903, keeping the scan's content and data.
     */
    public void connectNewNet(final IMsgCallBack callBack, boolean refreshBusinessCallBack){
        if(callBack != null && refreshBusinessCallBack == true) {
            OPGATTAdapter.getInstance().setTopCallBack(1, callBack);
        }
        netType = 1;
        getInstance().setCurrentTarget(1);
        getInstance().setPsd((String)SPUtils.get("newpwd", ""));
        if(OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING){
            //正在scanning
            if(callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING){
            //gatt正在连接
            if(callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED){
            if(refreshBusinessCallBack == true) {
                OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        if(callBack != null) {
                            callBack.onSuccess(200, null, null);
                        }
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        if(callBack != null) {
                            callBack.onFail(903, content, objects);
                        }
                    }
                }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
            }else{
                OPScanAdapter.getInstance().beginScanAndConnect(true, callBack, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
            }
            return;
        }
        if(callBack != null) {
            callBack.onSuccess(200, null, null);
        }
    }

    /**
     * Adds a device to a room group or removes it, dispatching on type to joinQuitPanel,
     * joinQuitSensor or joinQuitLight. The arguments are recorded in lastAddDelGroupParm first. In
     * an addRemoveDevices batch the target is already 24 and is left alone; otherwise it becomes 6
     * for a join or 20 for a quit.
     */
    public void addDelGroup(final BaseControlDevice device, final boolean joinGroup, final int gpNo, final int isWindow, final IMsgCallBack callBack){
        lastAddDelGroupParm.setDevice(device);
        lastAddDelGroupParm.setJoinGroup(joinGroup);
        lastAddDelGroupParm.setGpNo(gpNo);
        lastAddDelGroupParm.setIsWindow(isWindow);
        netType = 1;
        if(getInstance().getCurrentTarget() != 24) {
            if (joinGroup){
                getInstance().setCurrentTarget(6);
            }else{
                getInstance().setCurrentTarget(20);
            }
        }
        // When the target is 24, the batch's registered top callback is left in place, so device
        // replies keep reaching the batch caller's callback.
        if(getInstance().getCurrentTarget() != 24)
            OPGATTAdapter.getInstance().setTopCallBack(getInstance().getCurrentTarget(), callBack);
        getInstance().setPsd((String)SPUtils.get("newpwd", ""));
        currentPanelNum = 0;
        currentButtonNo = 0;
        // already in the current room: nothing to send
        if(joinGroup == true && device.getRoom() != null && device.getRoom().getGpNo() == AreaManager.getInstance().getCurrentRoom().getGpNo()){
            // Outside a batch, the target is cleared before reporting, and isAllowProcessData then
            // sees the app as idle again.
            if(getInstance().getCurrentTarget() != 24)
                setCurrentTarget(-1);
            if(callBack != null) {
                callBack.onSuccess(200, null, null);
            }
            return;
        }
        // Sensor joins go to joinQuitSensor before the scan and connection checks below. Sensor
        // quits and all other devices pass through those checks.
        if(device instanceof Sensor && joinGroup == true){
            joinQuitSensor(device, joinGroup, callBack);
            return;
        }
        if(OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING){
            //正在scanning
            setCurrentTarget(-1);
            if(callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING){
            //gatt正在连接
            setCurrentTarget(-1);
            if(callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        // With a link open, the device type picks the helper. joinQuitLight receives isWindow in
        // its shortID parameter and gpNo in its roomNo parameter.
        if(OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED && getInstance().getCurrentTarget() != 2) {
            if (device instanceof Panel) {
                joinQuitPanel(device, joinGroup, isWindow, callBack);
            }else if(device instanceof Sensor){
                joinQuitSensor(device, joinGroup, callBack);
            }else {
                joinQuitLight(joinGroup, device, isWindow, gpNo, callBack);
            }
        }else {
            // Without a usable link, the method forces a disconnect and scans. After connecting,
            // only Panel, Sensor and Light devices are dispatched.
            OPGATTAdapter.getInstance().setGattConnectStateType(2);
            OPGATTAdapter.getInstance().disConnect();
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    if (device instanceof Panel) {
                        joinQuitPanel(device, joinGroup, isWindow, callBack);
                    }else if(device instanceof Sensor){
                        joinQuitSensor(device, joinGroup, callBack);
                    } else if(device instanceof  Light){
                        joinQuitLight(joinGroup, device, isWindow, gpNo, callBack);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    setCurrentTarget(-1);
                    if(callBack != null) {
                        callBack.onFail(failcode, content, objects);
                    }
                }
            }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
        }
    }

    /**
     * 传感器的加入和退出房间操作
     * 1.如果是加入房间，遍历判断此传感器事件组是否与开关和传感器所在事件组有重复，如果有则不允许此传感器加组
     * 2.如果是退出房间，先向房间内的灯发送所有设置过规则的传感器事件组的退出指令，并删除对应的规则，全部成功后，设置设备为未入组状态
     *
     * @param device   加入或退出组的传感器
     * @param isAdd    是否为加组操作
     * @param callBack 回调函数
     */
    private void joinQuitSensor(final BaseControlDevice device, final boolean isAdd, final IMsgCallBack callBack) {
        LogUtils.d("Jas", device.getMac() + " 传感器加退组: ");
        // The counter starts fresh on each call. The lists built below are captured by the
        // anonymous callbacks, which is why they are final.
        sensorJoinQuitRoomFailTimes = 0;
        // Collects devices assigned to any room, not just the current one, because their panel
        // buttons and sensor events reserve group numbers across the whole project.
        final List<BaseControlDevice> allInRoomDevices = new ArrayList<>();
        List<BaseControlDevice> allDevices = DeviceManager.getInstance().getBleList(false);
        for (int i = 0; i < allDevices.size(); i++) {
            if (allDevices.get(i).getRoom() != null) {
                allInRoomDevices.add(allDevices.get(i));
            }
        }
        // The current room's devices from REFRESH_DATA. The quit path keeps only the lights, as
        // the devices that must acknowledge each quit command.
        final List<BaseControlDevice> allRoomDevices = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(true, (short) 0, (short) 0);
        final List<BaseControlDevice> needAckDevices = new ArrayList<>();
        if (isAdd) {
            List<Integer> gpNos = new ArrayList<>();
            for (int i = 0; i < allInRoomDevices.size(); i++) {
                if (allInRoomDevices.get(i) instanceof Panel) {
                    List<Button> buttons = ((Panel) allInRoomDevices.get(i)).getButtons();
                    for (int j = 0; j < buttons.size(); j++) {
                        gpNos.add(Integer.valueOf(buttons.get(j).getGpNo()));
                    }
                }
                if (allInRoomDevices.get(i) instanceof Sensor) {
                    List<SensorEvent> sensorEvents = ((Sensor) allInRoomDevices.get(i)).getSensorEvents();
                    for (int j = 0; j < sensorEvents.size(); j++) {
                        gpNos.add(Integer.valueOf(sensorEvents.get(j).getGpNo()));
                    }
                }
            }
            // Conflict check: any event group of the joining sensor that equals a reserved group
            // number stops the join with 908 before anything is sent. For example, sensor events
            // on groups 201 and 202 fail against a panel button already on group 202.
            for (int i = 0; i < ((Sensor) device).getSensorEvents().size(); i++) {
                for (int j = 0; j < gpNos.size(); j++) {
                    if (((Sensor) device).getSensorEvents().get(i).getGpNo() == gpNos.get(j).intValue()) {
                        if (getInstance().getCurrentTarget() != 24) {
                            setCurrentTarget(-1);
                        }
                        callBack.onFail(908, null, null);
                        return;
                    }
                }
            }
            // With no conflict, the sensor joins through JOIN_ROOM. Its success is reported as
            // 200, and its failure is passed on with the original values.
            device.JOIN_ROOM(new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> maclist) {
                    LogUtils.d("Jas", "传感器加组成功");
                    if (getInstance().getCurrentTarget() != 24) {
                        setCurrentTarget(-1);
                    }
                    callBack.onSuccess(200, null, null);
                }

                @Override
                public void onFail(int failcode, String content, List<?> maclist) {
                    LogUtils.d("Jas", "传感器加组失败");
                    if (getInstance().getCurrentTarget() != 24) {
                        setCurrentTarget(-1);
                    }
                    callBack.onFail(failcode, content, maclist);
                }
            });
        } else {
            // The quit path requires a SensorMotionDaylight; any other Sensor subtype would fail
            // this cast before anything is sent.
            SensorMotionDaylight sensorMotionDaylight = (SensorMotionDaylight) device;
            currentSensorEventNum = 0;
            final List<SensorEvent> hasSetIftttEvents = new ArrayList<>();//存储凡是设置过规则的传感器事件。需要挨个退出事件组，退出之后需要删除对应的规则
            List<SensorEvent> sceneEvents = sensorMotionDaylight.getSensorEvents();
            //筛选出哪些传感器事件组设置了规则
            for (int i = 0; i < sceneEvents.size(); i++) {
                int eventGpNo = sceneEvents.get(i).getGpNo();
                // An event counts as rule-bearing when at least one device-rule row references its
                // group number as the sensor group.
                List<DeviceIfttt> deviceIftttsNoPanel = DataBaseUtil.getBaseControlDeviceIftttBySensorGpNo(eventGpNo);
                if (deviceIftttsNoPanel != null && deviceIftttsNoPanel.size() > 0) {
                    //设置了规则的事件
                    hasSetIftttEvents.add(sceneEvents.get(i));
                }
            }
            for (int i = 0; i < allRoomDevices.size(); i++) {
                if (allRoomDevices.get(i) instanceof Light) {
                    needAckDevices.add(allRoomDevices.get(i));
                }
            }
            // With rule-bearing events, the room's lights must be online, otherwise 910, because
            // each event group has to be left on every light. With none, the sensor just quits the
            // room.
            if (hasSetIftttEvents.size() > 0) {
                if (DeviceManager.getInstance().isRoomLightOnline(AreaManager.getInstance().getCurrentRoom().getRoomId())) {
                    LogUtils.d("Jas", "需要退出" + hasSetIftttEvents.size() + "个传感器事件组");
                    if (getInstance().getCurrentTarget() != 24) {
                        Intent intent = new Intent("progress_detail");
                        intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), (currentSensorEventNum + 1), hasSetIftttEvents.size()));
                        BroadCastManager.getInstance().sendBroadCast(intent);
                        LogUtils.d("Jas", "(step " + (currentSensorEventNum + 1) + " of " + hasSetIftttEvents.size() + ")");
                    }
                    // First quit: every room light is told to leave the first event's group within
                    // the room group. The callback below also handles every later event and every
                    // retry.
                    DeviceManager.getInstance().getConnectDevice().allGroupQuitGroup(needAckDevices, AreaManager.getInstance().getCurrentRoom().getGpNo(), hasSetIftttEvents.get(currentSensorEventNum).getGpNo(), new IMsgCallBack() {
                        // Holds this callback so that sensorQuitSuccess, which can also be reached
                        // from the unicast fallback's inner callback, can pass the same object to
                        // the next group command.
                        public IMsgCallBack topSuccess;

                        @Override
                        public void onSuccess(int succode, String content, List<?> maclist) {
                            // Stored on both success and failure, so whichever path reaches
                            // sensorQuitSuccess finds it set.
                            topSuccess = this;
                            sensorQuitSuccess();
                        }

                        private void sensorQuitSuccess() {
                            sensorJoinQuitRoomFailTimes = 0;
                            //退组指令成功后，需要删除该传感器事件组设置的规则（规则表中的数据和ifttt表中的数据）
                            List<DeviceIfttt> baseDevcieIftttList = DataBaseUtil.getBaseControlDeviceIftttList();
                            // Rows are matched by sensor group only, so the rows of every light
                            // tied to this event are removed. A rule record is deleted only for a
                            // non-zero rule instance id, matched together with the sensor group.
                            for (int i = 0; i < baseDevcieIftttList.size(); i++) {
                                if (baseDevcieIftttList.get(i).getSensorGpNo() == hasSetIftttEvents.get(currentSensorEventNum).getGpNo()) {
                                    LogUtils.d("Jas", currentSensorEventNum + " 删除灯和ifttt的关系 设备短地址：" + (int) baseDevcieIftttList.get(i).getDeviceShortId() + " 事件组：" + hasSetIftttEvents.get(currentSensorEventNum).getGpNo());
                                    DataBaseUtil.deleteBaseControlDeviceIfttt(baseDevcieIftttList.get(i));
                                    if (baseDevcieIftttList.get(i).getRuleInstID() != 0) {
                                        DataBaseUtil.deleteIftttByRuleInstIdAndSensor(baseDevcieIftttList.get(i).getRuleInstID(), baseDevcieIftttList.get(i).getSensorGpNo());
                                    }
                                }
                            }
                            // Advances to the next event. With three events the quits run for
                            // indexes 0, 1 and 2, and then the sensor leaves the room.
                            currentSensorEventNum++;
                            if (currentSensorEventNum < hasSetIftttEvents.size()) {
                                try {
                                    // Pauses 320 ms between consecutive group commands, the same
                                    // gap used between steps throughout this class.
                                    Thread.sleep(320);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // The acknowledgement list is rebuilt from the room for each
                                // event, because the unicast fallback may have removed devices
                                // from it.
                                needAckDevices.clear();
                                List<BaseControlDevice> allRoomDevices = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(true, (short) 0, (short) 0);
                                for (int i = 0; i < allRoomDevices.size(); i++) {
                                    if (allRoomDevices.get(i) instanceof Light) {
                                        needAckDevices.add(allRoomDevices.get(i));
                                    }
                                }
                                if (DeviceManager.getInstance().getConnectDevice() == null) {
                                    if (getInstance().getCurrentTarget() != 24) {
                                        setCurrentTarget(-1);
                                    }
                                    callBack.onFail(901, null, null);
                                } else {
                                    if (getInstance().getCurrentTarget() != 24) {
                                        Intent intent = new Intent("progress_detail");
                                        intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), (currentSensorEventNum + 1), hasSetIftttEvents.size()));
                                        BroadCastManager.getInstance().sendBroadCast(intent);
                                        LogUtils.d("Jas", "(step " + (currentSensorEventNum + 1) + " of " + hasSetIftttEvents.size() + ")");
                                    }
                                    DeviceManager.getInstance().getConnectDevice().allGroupQuitGroup(needAckDevices, AreaManager.getInstance().getCurrentRoom().getGpNo(), hasSetIftttEvents.get(currentSensorEventNum).getGpNo(), topSuccess);
                                }
                            } else {
                                if (DeviceManager.getInstance().getConnectDevice() != null) {
                                    // After the last event, stopMesh is called on the connected
                                    // device before the sensor itself quits the room.
                                    DeviceManager.getInstance().getConnectDevice().stopMesh();
                                }
                                device.QUIT_ROOM(new IMsgCallBack() {
                                    @Override
                                    public void onSuccess(int succode, String content, List<?> maclist) {
                                        if (getInstance().getCurrentTarget() != 24) {
                                            setCurrentTarget(-1);
                                        }
                                        callBack.onSuccess(200, null, null);
                                    }

                                    @Override
                                    public void onFail(int failcode, String content, List<?> maclist) {

                                    }

                                });
                            }
                        }

                        @Override
                        public void onFail(final int failcode, String content, List<?> maclist) {
                            // A failure also records this callback, so that a success reached
                            // later through the unicast path can still chain onward to the next
                            // event.
                            topSuccess = this;
                            sensorJoinQuitRoomFailTimes++;
                            // After the first and second failures, the method waits 320 ms and
                            // resends the same event group to the same list. A missing connected
                            // device ends the job with 901.
                            if (sensorJoinQuitRoomFailTimes < 3) {
                                try {
                                    Thread.sleep(320);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                LogUtils.d("Jas", "传感器退组重试" + sensorJoinQuitRoomFailTimes + "次");
                                if (DeviceManager.getInstance().getConnectDevice() == null) {
                                    if (getInstance().getCurrentTarget() != 24) {
                                        setCurrentTarget(-1);
                                    }
                                    callBack.onFail(901, null, null);
                                } else {
                                    DeviceManager.getInstance().getConnectDevice().allGroupQuitGroup(needAckDevices, AreaManager.getInstance().getCurrentRoom().getGpNo(), hasSetIftttEvents.get(currentSensorEventNum).getGpNo(), this);
                                }
                            } else if (sensorJoinQuitRoomFailTimes == 3) {
                                // On the third failure, unicast is tried only if the list holds
                                // between 1 and the "single_retry_num_retry" preference of
                                // devices, 5 by default. With eight lights and the default, the
                                // job fails at once with the list.
                                if (needAckDevices.size() > 0 && needAckDevices.size() <= (int) SPUtils.get("single_retry_num_retry", 5)) {//存在未退组的设备,单播重试，并且未退组的设备数量不大于单播重试设备数量的设置值
                                    singleRetryDeviceNum = 0;
                                    singleRetrySuccessList.clear();
                                    LogUtils.d("Jas", "单播重试：" + needAckDevices.get(singleRetryDeviceNum).getMac());
                                    // Unicast walk: each device in turn gets sendDelGroup for the
                                    // current event group. Success and failure both move on to the
                                    // next device through singleNext.
                                    needAckDevices.get(singleRetryDeviceNum).sendDelGroup(hasSetIftttEvents.get(currentSensorEventNum).getGpNo(), new IMsgCallBack() {
                                        @Override
                                        public void onSuccess(int succode, String content, List<?> maclist) {
                                            // Records the answering device at the current walk
                                            // index before advancing.
                                            singleRetrySuccessList.add(needAckDevices.get(singleRetryDeviceNum));
                                            singleNext(content);
                                        }

                                        private void singleNext(String content) {
                                            singleRetryDeviceNum++;
                                            if (singleRetryDeviceNum < needAckDevices.size()) {
                                                LogUtils.d("Jas", "单播重试：" + needAckDevices.get(singleRetryDeviceNum).getMac());
                                                needAckDevices.get(singleRetryDeviceNum).sendDelGroup(hasSetIftttEvents.get(currentSensorEventNum).getGpNo(), this);
                                            } else {
                                                // Drops every device that answered the unicast,
                                                // matching MACs case-insensitively. i-- keeps the
                                                // index on the element that slid into the removed
                                                // slot.
                                                for (int i = 0; i < needAckDevices.size(); i++) {
                                                    for (int j = 0; j < singleRetrySuccessList.size(); j++) {
                                                        if (singleRetrySuccessList.get(j).getMac().equalsIgnoreCase(needAckDevices.get(i).getMac())) {
                                                            LogUtils.d("Jas", "设备单播重试成功：" + needAckDevices.get(i).getMac());
                                                            needAckDevices.remove(i);
                                                            i--;
                                                            break;
                                                        }
                                                    }
                                                }
                                                // If every device answered, the event counts as quit
                                                // and the flow continues with the next event.
                                                // Otherwise the remaining devices are recorded
                                                // through setNoResDevices and returned with 901.
                                                if (needAckDevices.size() == 0) {
                                                    sensorQuitSuccess();
                                                } else {
                                                    panelJoinQuitRoomFailTimes = 0;
                                                    if (DeviceManager.getInstance().getConnectDevice() == null) {
                                                        if (getInstance().getCurrentTarget() != 24) {
                                                            setCurrentTarget(-1);
                                                        }
                                                        callBack.onFail(903, null, null);
                                                    } else {
                                                        DeviceManager.getInstance().setNoResDevices(needAckDevices);
                                                        if (getInstance().getCurrentTarget() != 24) {
                                                            setCurrentTarget(-1);
                                                        }
                                                        callBack.onFail(901, content, needAckDevices);
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFail(int failcode, String content, List<?> maclist) {
                                            singleNext(content);
                                        }
                                    });
                                } else {//不需要单播重试，直接整体组网失败
                                    // Too many or no devices for unicast: the counter is cleared
                                    // and the original failure code is returned with the device
                                    // list.
                                    sensorJoinQuitRoomFailTimes = 0;
                                    if (DeviceManager.getInstance().getConnectDevice() == null) {
                                        if (getInstance().getCurrentTarget() != 24) {
                                            setCurrentTarget(-1);
                                        }
                                        callBack.onFail(901, null, null);
                                    } else {
                                        DeviceManager.getInstance().setNoResDevices(needAckDevices);
                                        if (getInstance().getCurrentTarget() != 24) {
                                            setCurrentTarget(-1);
                                        }
                                        callBack.onFail(failcode, content, needAckDevices);
                                    }
                                }
                            } else {//整体组网失败
                                // Reached when the counter has passed 3; reports the original
                                // failure in the same way as the branch above.
                                sensorJoinQuitRoomFailTimes = 0;
                                if (DeviceManager.getInstance().getConnectDevice() == null) {
                                    if (getInstance().getCurrentTarget() != 24) {
                                        setCurrentTarget(-1);
                                    }
                                    callBack.onFail(901, null, null);
                                } else {
                                    DeviceManager.getInstance().setNoResDevices(needAckDevices);
                                    if (getInstance().getCurrentTarget() != 24) {
                                        setCurrentTarget(-1);
                                    }
                                    callBack.onFail(failcode, content, needAckDevices);
                                }
                            }
                        }
                    });
                } else {
                    // Room lights are offline, so no quit command can reach them and the job stops
                    // with 910.
                    if (getInstance().getCurrentTarget() != 24) {
                        setCurrentTarget(-1);
                    }
                    callBack.onFail(910, null, null);
                }
            } else {
                LogUtils.d("Jas", "没有需要退出的传感器事件组");
                // No rule-bearing events means nothing to undo on the lights, so only the sensor's
                // own room membership is removed.
                device.QUIT_ROOM(new IMsgCallBack() {
                    @Override
                    public void onSuccess(int succode, String content, List<?> maclist) {
                        if (getInstance().getCurrentTarget() != 24) {
                            setCurrentTarget(-1);
                        }
                        callBack.onSuccess(200, null, null);
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> maclist) {

                    }

                });
            }
        }
    }

	/**
	 * 面板加入房间/退出房间方法
	 *
	 * @param device 面板
	 * @param isJoin 加入房间 or 退出房间
	 * @param callBack
	 */
	private void joinQuitPanel(final BaseControlDevice device, final boolean isJoin, final int windowFlag, final IMsgCallBack callBack) {
		// 加组第一步：判断版本
		if (DeviceManager.getInstance().isDeviceVersionLatest(device)) {
			// 加组第二步：判断在线状态
            if (DeviceManager.getInstance().isRoomLightOnline(AreaManager.getInstance().getCurrentRoom().getRoomId())) {
				// The device version must be current, otherwise 901, and the room's lights online,
				// otherwise 910. A join puts every room light into the first command button's
				// group, records a device-rule row per light, then joins the panel itself. A quit
				// removes the lights from that group and from each rule-bearing scene button's
				// group, deletes their rows, then quits the panel. Without room lights, the panel
				// just joins or quits.
				currentPanelButtonNum = 0;
				panelJoinQuitRoomFailTimes = 0;

				// addDelGroup routes only Panel devices here, so the cast holds.
				final Panel panel = (Panel) device;
				// All devices assigned to any room; on a join, their panel buttons and sensor
				// events reserve group numbers.
				List<BaseControlDevice> baseControlDevices = new ArrayList<>();
				List<BaseControlDevice> baseControlDeviceList = DeviceManager.getInstance().getBleList(false);
				for (int i = 0; i < baseControlDeviceList.size(); i++) {
					if (baseControlDeviceList.get(i).getRoom() != null) {
						baseControlDevices.add(baseControlDeviceList.get(i));
					}
				}

				// Only lights of the current room receive group commands; panels and sensors in
				// the room are skipped.
				List<BaseControlDevice> listdevice = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(true, (short) 0, (short) 0);
				final List<BaseControlDevice> devices = new ArrayList<>();
				for (int i = 0; i < listdevice.size(); i++) {
					//只有灯才能加组/退组
					if (listdevice.get(i) instanceof Light) {
						devices.add(listdevice.get(i));
					}
				}
				// Snapshot of the room lights, taken before devices is changed by later refreshes
				// and by the unicast fallback's removals. Rows are saved for the lights in this
				// snapshot.
				final List<BaseControlDevice> finalDevices = new ArrayList<>();
				finalDevices.addAll(devices);
				if (devices.size() > 0) {//第三步：房间内有灯

					LogUtils.d("Jas", "房间内灯具数：" + devices.size());

					if (isJoin) {//加组

						List<Integer> gpNos = new ArrayList<>();//存放缓存g按钮对应的gpNo

						for (int i = 0; i < baseControlDevices.size(); i++) {
							if (baseControlDevices.get(i) instanceof Panel) {//面板

                                List<Button> buttonList = ((Panel) baseControlDevices.get(i)).getButtons();
                                for (int j = 0; j < buttonList.size(); j ++) {
                                    Button button = buttonList.get(j);
                                    LogUtils.d("Jasgpno", "panel:" + baseControlDevices.get(i).getMac() + " " + j + " gpNo:" + button.getGpNo());
                                    gpNos.add(button.getGpNo());
                                }
                            }
                            if (baseControlDevices.get(i) instanceof Sensor) {
                                List<SensorEvent> sensorEventList = ((Sensor) baseControlDevices.get(i)).getSensorEvents();
                                for (int j = 0; j < sensorEventList.size(); j ++) {
                                    SensorEvent sensorEvent = sensorEventList.get(j);
                                    LogUtils.d("Jasgpno", "sensor:" + baseControlDevices.get(i).getMac() + " " + j + " gpNo:" + sensorEvent.getGpNo());
                                    gpNos.add(sensorEvent.getGpNo());
                                }
                            }
                        }

						// A panel button whose group number is already reserved anywhere in the
						// project stops the join with 908 before anything is sent. For example, a
						// button on group 301 fails when a sensor event elsewhere already uses
						// 301.
						for (int i = 0; i < panel.getButtons().size(); i++) {
							//判断将要加组的gpNo是否在当前host缓存中是否存在
							for (int j = 0; j < gpNos.size(); j ++) {
								if (panel.getButtons().get(i).getGpNo() == gpNos.get(j)) {
									LogUtils.d("Jasgpno", "加入设备：" + device.getMac() + " 按钮名：" + panel.getButtons().get(i).getName() + " 冲突的gpNo：" + panel.getButtons().get(i).getGpNo());
									if (BusinessManager.getInstance().getCurrentTarget() != 24) {
										setCurrentTarget(-1);
									}
									callBack.onFail(908, null, null);
									return;
								}
							}
						}


						// The join has a single group step, so progress is always step 1 of 1.
						if (BusinessManager.getInstance().getCurrentTarget() != 24) {
							//发送进度
							Intent intent = new Intent("progress_detail");
							intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), 1, 1));
							LogUtils.d("Jas", "(step 1 of 1)");
							BroadCastManager.getInstance().sendBroadCast(intent);
						}

						// Starts with command button index 0. The code below advances only while
						// currentPanelButtonNum is under 1, so one command button is processed.
						DeviceManager.getInstance().getConnectDevice().allGroupJoinGroup(devices, AreaManager.getInstance().getCurrentRoom().getGpNo(), windowFlag, panel.getCommandButtons().get(currentPanelButtonNum).getGpNo(), new IMsgCallBack() {

							// Keeps this callback so a later step can resend with the same object,
							// including from the unicast fallback.
							IMsgCallBack topOnsuccess;


							@Override
							public void onSuccess(int succode, String content, List<?> objects) {

								topOnsuccess = this;
								panelAddSuccess();

							}

							private void panelAddSuccess() {
								LogUtils.d("Jas", "按钮编号：" + panel.getCommandButtons().get(currentPanelButtonNum).getButtonNo() + " " + panel.getCommandButtons().get(currentPanelButtonNum).getGpNo());

								panelJoinQuitRoomFailTimes = 0;
								// Rows are written while holding the DataBaseUtil class lock, one
								// per snapshot light, each pairing the light's short id with the
								// button group.
								synchronized (DataBaseUtil.class) {
									for (int i = 0; i < finalDevices.size(); i++) {
										DeviceIfttt deviceIfttt = new DeviceIfttt();
										deviceIfttt.setDeviceShortId(finalDevices.get(i).getShortID());
										deviceIfttt.setGpNo(panel.getCommandButtons().get(currentPanelButtonNum).getGpNo());
										LogUtils.d("Jas", currentPanelButtonNum + " 存储灯和ifttt关系 设备短地址：" + (int) finalDevices.get(i).getShortID() + " 按键组：" + panel.getCommandButtons().get(currentPanelButtonNum).getGpNo());
										DataBaseUtil.saveBaseControlDeviceIfttt(deviceIfttt, true, null);
									}
								}

								//开始加入当前面板按钮对应组
								currentPanelButtonNum++;
								if (currentPanelButtonNum < 1) {

									try {
										Thread.sleep(320);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									devices.clear();
									List<BaseControlDevice> listdevice2 = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(true, (short) 0, (short) 0);
									for (int i = 0; i < listdevice2.size(); i++) {
										//只有灯才能加组/退组
										if (listdevice2.get(i) instanceof Light) {
											devices.add(listdevice2.get(i));
										}
									}

									if (DeviceManager.getInstance().getConnectDevice() == null) {
										if (BusinessManager.getInstance().getCurrentTarget() != 24) {
											setCurrentTarget(-1);
										}
										callBack.onFail(901, null, null);
									} else {
										//发送进度
										if (BusinessManager.getInstance().getCurrentTarget() != 24) {
											Intent intent2 = new Intent("progress_detail");
											intent2.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), currentPanelButtonNum + 1, 1));
											BroadCastManager.getInstance().sendBroadCast(intent2);

											LogUtils.d("Jas", "(step " + (currentPanelButtonNum + 1) + " of " + 1 + ")");
										}
										DeviceManager.getInstance().getConnectDevice().allGroupJoinGroup(devices, AreaManager.getInstance().getCurrentRoom().getGpNo(), windowFlag, panel.getCommandButtons().get(currentPanelButtonNum).getGpNo(), topOnsuccess);
									}
								} else {//加完所有默认组

									//断开连接
									if (DeviceManager.getInstance().getConnectDevice() != null) {
										// After the group step, stopMesh is called and the panel
										// then joins the room itself; callBack gets 200 only from
										// JOIN_ROOM's success.
										DeviceManager.getInstance().getConnectDevice().stopMesh();
									}
									panelJoinQuitRoomFailTimes = 0;
									//面板本身加添加所在房间对应组
									device.JOIN_ROOM(new IMsgCallBack() {
										@Override
										public void onSuccess(int succode, String content, List<?> objects) {
											if (BusinessManager.getInstance().getCurrentTarget() != 24) {
												setCurrentTarget(-1);
											}
											callBack.onSuccess(200,null,null);
										}

										@Override
										public void onFail(int failcode, String content, List<?> objects) {
										}
									});
								}
							}

							@Override
							public void onFail(int failcode, String content, List<?> objects) {
								// Failure handling mirrors joinQuitSensor: two resends 320 ms
								// apart, then unicast on the third failure when the light count is
								// within the limit, then 901 or the original code with the lights
								// that did not answer.
								topOnsuccess = this;
								panelJoinQuitRoomFailTimes++;
								if (panelJoinQuitRoomFailTimes < 3) {//三次以内
									try {
										Thread.sleep(320);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									LogUtils.d("Jas", "面板加组重试" + panelJoinQuitRoomFailTimes + "次");

									if (DeviceManager.getInstance().getConnectDevice() == null) {
										if (BusinessManager.getInstance().getCurrentTarget() != 24) {
											setCurrentTarget(-1);
										}
										callBack.onFail(901, null, null);
									} else {
										DeviceManager.getInstance().getConnectDevice().allGroupJoinGroup(devices, AreaManager.getInstance().getCurrentRoom().getGpNo(), windowFlag, panel.getCommandButtons().get(currentPanelButtonNum).getGpNo(), this);
									}
								} else {

									if (panelJoinQuitRoomFailTimes == 3) {//三次重试
										// On the third failure with 1 to the unicast limit of
										// lights, each light gets sendAddGroup for the first
										// command button's group, with windowFlag, one at a time.
										if (devices.size() > 0 && devices.size() <= (Integer) SPUtils.get("single_retry_num_retry", 5)) {//单播重试
											singleRetryDeviceNum = 0;
											singleRetrySuccessList.clear();
											LogUtils.d("Jas", "单播重试：" + devices.get(singleRetryDeviceNum).getMac());

											devices.get(singleRetryDeviceNum).sendAddGroup(panel.getCommandButtons().get(currentPanelButtonNum).getGpNo(), windowFlag, new IMsgCallBack() {
												@Override
												public void onSuccess(int succode, String content, List<?> objects) {
													singleRetrySuccessList.add(devices.get(singleRetryDeviceNum));
													singleNext(content);
												}

												@Override
												public void onFail(int failcode, String content, List<?> objects) {
													singleNext(content);
												}

												private void singleNext(String content) {
													singleRetryDeviceNum++;
													if (singleRetryDeviceNum < devices.size()) {
														LogUtils.d("Jas", "单播重试：" + devices.get(singleRetryDeviceNum).getMac());
														devices.get(singleRetryDeviceNum).sendAddGroup(panel.getCommandButtons().get(currentPanelButtonNum).getGpNo(), windowFlag, this);
													} else {//重试完成

														//处理成功的设备
														for (int i = 0; i < devices.size(); i++) {
															for (int j = 0; j < singleRetrySuccessList.size(); j++) {
																if (singleRetrySuccessList.get(j).getMac().equalsIgnoreCase(devices.get(i).getMac())) {
																	LogUtils.d("Jas", "设备单播重试成功：" + devices.get(i).getMac());
																	devices.remove(i);
																	i--;
																	break;
																}
															}
														}
														// Every light answered the unicast join, so the step
														// counts as done and rows are saved for the
														// snapshot.
														if (devices.size() == 0) {
															panelAddSuccess();
														} else {
															panelJoinQuitRoomFailTimes = 0;

															if (DeviceManager.getInstance().getConnectDevice() == null) {
																if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																	setCurrentTarget(-1);
																}
																callBack.onFail(903, null, null);
															} else {
																// Lights that never answered are handed to
																// setNoResDevices and returned with 901.
																DeviceManager.getInstance().setNoResDevices(devices);
																if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																	setCurrentTarget(-1);
																}
																callBack.onFail(901, content, devices);
															}
														}
													}
												}
											});
										} else {//不满足单播重试条件
											panelJoinQuitRoomFailTimes = 0;

											if (DeviceManager.getInstance().getConnectDevice() == null) {
												if (BusinessManager.getInstance().getCurrentTarget() != 24) {
													setCurrentTarget(-1);
												}
												callBack.onFail(901, null, null);
											} else {
												DeviceManager.getInstance().setNoResDevices(devices);
												if (BusinessManager.getInstance().getCurrentTarget() != 24) {
													setCurrentTarget(-1);
												}
												callBack.onFail(failcode, content, devices);
											}
										}
									} else {//超过三次
										panelJoinQuitRoomFailTimes = 0;

										if (DeviceManager.getInstance().getConnectDevice() == null) {
											if (BusinessManager.getInstance().getCurrentTarget() != 24) {
												setCurrentTarget(-1);
											}
											callBack.onFail(903, null, null);
										} else {
											DeviceManager.getInstance().setNoResDevices(devices);
											if (BusinessManager.getInstance().getCurrentTarget() != 24) {
												setCurrentTarget(-1);
											}
											callBack.onFail(failcode, content, devices);
										}
									}
								}
							}
						});
					} else {

						// Scene buttons with at least one device-rule row. Their count plus one,
						// for the command-button step, is the progress total.
						List<Button> sceneButton = new ArrayList<>();//存放有ifttt的场景按钮
						List<Button> mButtonList = panel.getSceneButtons();
						for (int i = 0; i < mButtonList.size(); i++) {
							List<DeviceIfttt> deviceIftttList2 = DataBaseUtil.getBaseControlDeviceIftttByGpNo(mButtonList.get(i).getGpNo());
							if (deviceIftttList2 != null) {
								if (deviceIftttList2.size() > 0) {
									sceneButton.add(mButtonList.get(i));
								}
							}
						}


						if (BusinessManager.getInstance().getCurrentTarget() != 24) {
							//发送进度
							Intent intent = new Intent("progress_detail");
							intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), 1, sceneButton.size() + 1));
							BroadCastManager.getInstance().sendBroadCast(intent);
							LogUtils.d("Jas", "(step " + 1 + " of " + (sceneButton.size() + 1) + ")");
						}

						// The quit starts with the first command button's group, which every room
						// light is told to leave.
						DeviceManager.getInstance().getConnectDevice().allGroupQuitGroup(devices, AreaManager.getInstance().getCurrentRoom().getGpNo(), panel.getCommandButtons().get(currentPanelButtonNum).getGpNo(), new IMsgCallBack() {

							IMsgCallBack topSuccess;


							@Override
							public void onSuccess(int succode, String content, List<?> objects) {
								topSuccess = this;
								panelQuitGroupSuccess();
							}

							// Deletes the rows of the command button's group and, for rows with a
							// non-zero rule instance id, the rule itself, before moving on.
							private void panelQuitGroupSuccess() {
								panelJoinQuitRoomFailTimes = 0;

								//一键还原当前按键组和绑定的灯的ifttt的关系
								List<DeviceIfttt> deviceIftttList = DataBaseUtil.getBaseControlDeviceIftttList();
								for (int i = 0; i < deviceIftttList.size(); i++) {
									if (deviceIftttList.get(i).getGpNo() == panel.getCommandButtons().get(currentPanelButtonNum).getGpNo()) {
										LogUtils.d("Jas", currentPanelButtonNum + " 删除灯和ifttt的关系 设备短地址：" + (int) deviceIftttList.get(i).getDeviceShortId() + " 按键组：" + panel.getCommandButtons().get(currentPanelButtonNum).getGpNo());
										DataBaseUtil.deleteBaseControlDeviceIfttt(deviceIftttList.get(i));
										if (deviceIftttList.get(i).getRuleInstID() != 0) {
											DataBaseUtil.deleteIftttByRuleInstId(deviceIftttList.get(i).getRuleInstID());
										}
									}
								}

								//开始退出当前面板按钮对应组
								currentPanelButtonNum++;
								if (currentPanelButtonNum < 1) {

									try {
										Thread.sleep(320);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									devices.clear();
									List<BaseControlDevice> listdevice2 = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(true, (short) 0, (short) 0);
									for (int i = 0; i < listdevice2.size(); i++) {
										//只有灯才能加组/退组
										if (listdevice2.get(i) instanceof Light) {
											devices.add(listdevice2.get(i));
										}
									}

									if (DeviceManager.getInstance().getConnectDevice() == null) {
										if (BusinessManager.getInstance().getCurrentTarget() != 24) {
											setCurrentTarget(-1);
										}
										callBack.onFail(901, null, null);
									} else {
										//发送进度
										if (BusinessManager.getInstance().getCurrentTarget() != 24) {
											Intent intent2 = new Intent("progress_detail");
											intent2.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), currentPanelButtonNum + 1, sceneButton.size() + 1));
											BroadCastManager.getInstance().sendBroadCast(intent2);

											LogUtils.d("Jas", "(step " + (currentPanelButtonNum + 1) + " of " + (sceneButton.size() + 1) + ")");
										}
										DeviceManager.getInstance().getConnectDevice().allGroupQuitGroup(devices, AreaManager.getInstance().getCurrentRoom().getGpNo(), panel.getCommandButtons().get(currentPanelButtonNum).getGpNo(), topSuccess);
									}
								} else {//退完所有默认组


									// Switches the counter to index the scene-button list.
									currentPanelButtonNum = 0;

									// Rebuilt here, and it shadows the outer list: the
									// scene-button callbacks below read this one. Each scene
									// button is renamed to the localized button word followed by
									// its number plus one, so the button numbered 2 gets the word
									// followed by 3.
									List<Button> sceneButton = new ArrayList<>();
									List<Button> mButtonList = panel.getSceneButtons();
									for (int i = 0; i < mButtonList.size(); i++) {
										Button button = mButtonList.get(i);
										button.REFRESH_NAME(panel, BLEApplication.getInstance().getString(R.string.button) + (mButtonList.get(i).getButtonNo() + 1));

										List<DeviceIfttt> buttonList = DataBaseUtil.getBaseControlDeviceIftttByGpNo(mButtonList.get(i).getGpNo());
										if (buttonList != null) {
											if (buttonList.size() > 0) {
												sceneButton.add(mButtonList.get(i));
											}
										}
									}

									List<BaseControlDevice> listdevice2 = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(true, (short) 0, (short) 0);
									for (int i = 0; i < listdevice2.size(); i++) {
										//只有灯才能加组/退组
										if (listdevice2.get(i) instanceof Light) {
											devices.add(listdevice2.get(i));
										}
									}

									// Each rule-bearing scene button's group is then left by every
									// room light in turn. Progress reads index plus 2 out of count
									// plus 1, so with two scene buttons the steps read 2 of 3 and
									// 3 of 3.
									if (sceneButton.size() > 0) {//有ifttt的场景按钮
										LogUtils.d("Jas", "需要退出" + sceneButton.size() + "个场景按键");
										if (BusinessManager.getInstance().getCurrentTarget() != 24) {
											//发送进度
											Intent intent2 = new Intent("progress_detail");
											intent2.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), currentPanelButtonNum + 1 + 1, sceneButton.size() + 1));
											BroadCastManager.getInstance().sendBroadCast(intent2);

											LogUtils.d("Jas", "(step " + (currentPanelButtonNum + 1 + 1) + " of " + (sceneButton.size() + 1) + ")");
										}

										DeviceManager.getInstance().getConnectDevice().allGroupQuitGroup(devices, AreaManager.getInstance().getCurrentRoom().getGpNo(), sceneButton.get(currentPanelButtonNum).getGpNo(), new IMsgCallBack() {

											IMsgCallBack sceneTopSuccess;


											@Override
											public void onSuccess(int succode, String content, List<?> objects) {
												sceneTopSuccess = this;
												panelQuitSceneButtonSuccess();
											}

											private void panelQuitSceneButtonSuccess() {
												panelJoinQuitRoomFailTimes = 0;

												//一键还原当前按键组和绑定的灯的ifttt的关系
												List<DeviceIfttt> deviceIftttList = DataBaseUtil.getBaseControlDeviceIftttList();
												for (int i = 0; i < deviceIftttList.size(); i++) {
													if (deviceIftttList.get(i).getGpNo() == sceneButton.get(currentPanelButtonNum).getGpNo()) {
														LogUtils.d("Jas", currentPanelButtonNum + " 删除灯和ifttt的关系 设备短地址：" + (int) deviceIftttList.get(i).getDeviceShortId() + " 按键组：" + sceneButton.get(currentPanelButtonNum).getGpNo());
														DataBaseUtil.deleteBaseControlDeviceIfttt(deviceIftttList.get(i));
														if (deviceIftttList.get(i).getRuleInstID() != 0) {
															DataBaseUtil.deleteIftttByRuleInstId(deviceIftttList.get(i).getRuleInstID());
														}
													}
												}

												//开始退出当前面板按钮对应组
												currentPanelButtonNum++;
												// While scene buttons remain, the method pauses,
												// rebuilds the light list from the room and quits
												// the next group with the same callback.
												if (currentPanelButtonNum < sceneButton.size()) {

													try {
														Thread.sleep(320);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}

													devices.clear();
													List<BaseControlDevice> listdevice2 = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(true, (short) 0, (short) 0);
													for (int i = 0; i < listdevice2.size(); i++) {
														//只有灯才能加组/退组
														if (listdevice2.get(i) instanceof Light) {
															devices.add(listdevice2.get(i));
														}
													}

													if (DeviceManager.getInstance().getConnectDevice() == null) {
														if (BusinessManager.getInstance().getCurrentTarget() != 24) {
															setCurrentTarget(-1);
														}
														callBack.onFail(901, null, null);
													} else {
														//发送进度
														if (BusinessManager.getInstance().getCurrentTarget() != 24) {
															Intent intent2 = new Intent("progress_detail");
															intent2.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), currentPanelButtonNum + 1 + 1, sceneButton.size() + 1));
															BroadCastManager.getInstance().sendBroadCast(intent2);
															LogUtils.d("Jas", "(step " + (currentPanelButtonNum + 1 + 1) + " of " + (sceneButton.size() + 1) + ")");
														}
														DeviceManager.getInstance().getConnectDevice().allGroupQuitGroup(devices, AreaManager.getInstance().getCurrentRoom().getGpNo(), sceneButton.get(currentPanelButtonNum).getGpNo(), sceneTopSuccess);
													}
												} else {
													//断开连接
													if (DeviceManager.getInstance().getConnectDevice() != null) {
														DeviceManager.getInstance().getConnectDevice().stopMesh();
													}
													panelJoinQuitRoomFailTimes = 0;
													//所有场景按键退组成功，面板本身退出所在房间对应组
													device.QUIT_ROOM(new IMsgCallBack() {
														@Override
														public void onSuccess(int succode, String content, List<?> objects) {
															if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																setCurrentTarget(-1);
															}
															callBack.onSuccess(200,null,null);
														}

														@Override
														public void onFail(int failcode, String content, List<?> objects) {
														}
													});
												}
											}

											@Override
											public void onFail(int failcode, String content, List<?> objects) {

												// Scene-button failures follow the same scheme, with
												// unicast sendDelGroup for the current scene
												// button's group. Once every light answers, the
												// scene step counts as done.
												sceneTopSuccess = this;
												panelJoinQuitRoomFailTimes++;
												if (panelJoinQuitRoomFailTimes < 3) {//三次以内
													try {
														Thread.sleep(320);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
													LogUtils.d("Jas", "面板退组重试" + panelJoinQuitRoomFailTimes + "次");

													if (DeviceManager.getInstance().getConnectDevice() == null) {
														if (BusinessManager.getInstance().getCurrentTarget() != 24) {
															setCurrentTarget(-1);
														}
														callBack.onFail(901, null, null);
													} else {
														DeviceManager.getInstance().getConnectDevice().allGroupQuitGroup(devices, AreaManager.getInstance().getCurrentRoom().getGpNo(), sceneButton.get(currentPanelButtonNum).getGpNo(), this);
													}
												} else {

													if (panelJoinQuitRoomFailTimes == 3) {//三次重试
														if (devices.size() > 0 && devices.size() <= (Integer) SPUtils.get("single_retry_num_retry", 5)) {//单播重试


															singleRetryDeviceNum = 0;
															singleRetrySuccessList.clear();
															LogUtils.d("Jas", "单播重试：" + devices.get(singleRetryDeviceNum).getMac());

															devices.get(singleRetryDeviceNum).sendDelGroup(sceneButton.get(currentPanelButtonNum).getGpNo(), new IMsgCallBack() {
																@Override
																public void onSuccess(int succode, String content, List<?> objects) {
																	singleRetrySuccessList.add(devices.get(singleRetryDeviceNum));
																	singleNext(content);
																}

																@Override
																public void onFail(int failcode, String content, List<?> objects) {
																	singleNext(content);
																}

																private void singleNext(String content) {
																	singleRetryDeviceNum++;
																	if (singleRetryDeviceNum < devices.size()) {
																		LogUtils.d("Jas", "单播重试：" + devices.get(singleRetryDeviceNum).getMac());
																		devices.get(singleRetryDeviceNum).sendDelGroup(sceneButton.get(currentPanelButtonNum).getGpNo(), this);
																	} else {//重试完成

																		//处理成功的设备
																		for (int i = 0; i < devices.size(); i++) {
																			for (int j = 0; j < singleRetrySuccessList.size(); j++) {
																				if (singleRetrySuccessList.get(j).getMac().equalsIgnoreCase(devices.get(i).getMac())) {
																					LogUtils.d("Jas", "设备单播重试成功：" + devices.get(i).getMac());
																					devices.remove(i);
																					i--;
																					break;
																				}
																			}
																		}
																		if (devices.size() == 0) {
																			panelQuitSceneButtonSuccess();
																		} else {
																			panelJoinQuitRoomFailTimes = 0;

																			if (DeviceManager.getInstance().getConnectDevice() == null) {
																				if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																					setCurrentTarget(-1);
																				}
																				callBack.onFail(903, null, null);
																			} else {
																				DeviceManager.getInstance().setNoResDevices(devices);
																				if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																					setCurrentTarget(-1);
																				}
																				callBack.onFail(901, content, devices);
																			}
																		}
																	}
																}
															});
														} else {//不满足单播重试条件
															panelJoinQuitRoomFailTimes = 0;

															if (DeviceManager.getInstance().getConnectDevice() == null) {
																if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																	setCurrentTarget(-1);
																}
																callBack.onFail(901, null, null);
															} else {
																DeviceManager.getInstance().setNoResDevices(devices);
																if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																	setCurrentTarget(-1);
																}
																callBack.onFail(failcode, content, devices);
															}
														}
													} else {//超过三次
														panelJoinQuitRoomFailTimes = 0;

														if (DeviceManager.getInstance().getConnectDevice() == null) {
															if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																setCurrentTarget(-1);
															}
															callBack.onFail(901, null, null);
														} else {
															DeviceManager.getInstance().setNoResDevices(devices);
															if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																setCurrentTarget(-1);
															}
															callBack.onFail(failcode, content, devices);
														}
													}
												}
											}
										});
									} else {    //没有场景按键
										//断开连接
										if (DeviceManager.getInstance().getConnectDevice() != null) {
											DeviceManager.getInstance().getConnectDevice().stopMesh();
										}
										LogUtils.d("Jas", "没有需要退出的场景按键组");
										// With no rule-bearing scene buttons, stopMesh is called
										// and then the panel leaves the room directly.
										device.QUIT_ROOM(new IMsgCallBack() {
											@Override
											public void onSuccess(int succode, String content, List<?> objects) {
												if (BusinessManager.getInstance().getCurrentTarget() != 24) {
													setCurrentTarget(-1);
												}
												callBack.onSuccess(200,null,null);
											}

											@Override
											public void onFail(int failcode, String content, List<?> objects) {
											}
										});
									}
								}
							}

							@Override
							public void onFail(int failcode, String content, List<?> objects) {

								// Command-button quit failures use the same resend and unicast
								// scheme as the join.
								topSuccess = this;
								panelJoinQuitRoomFailTimes++;
								if (panelJoinQuitRoomFailTimes < 3) {//三次以内
									try {
										Thread.sleep(320);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									LogUtils.d("Jas", "面板退组重试" + panelJoinQuitRoomFailTimes + "次");

									if (DeviceManager.getInstance().getConnectDevice() == null) {
										if (BusinessManager.getInstance().getCurrentTarget() != 24) {
											setCurrentTarget(-1);
										}
										callBack.onFail(901, null, null);
									} else {
										DeviceManager.getInstance().getConnectDevice().allGroupQuitGroup(devices, AreaManager.getInstance().getCurrentRoom().getGpNo(), panel.getCommandButtons().get(currentPanelButtonNum).getGpNo(), this);
									}
								} else {

									if (panelJoinQuitRoomFailTimes == 3) {//三次重试
										if (devices.size() > 0 && devices.size() <= (Integer) SPUtils.get("single_retry_num_retry", 5)) {//单播重试


											singleRetryDeviceNum = 0;
											singleRetrySuccessList.clear();
											LogUtils.d("Jas", "单播重试：" + devices.get(singleRetryDeviceNum).getMac());

											// Unicast removes each light from the command button's
											// group, one light at a time.
											devices.get(singleRetryDeviceNum).sendDelGroup(panel.getCommandButtons().get(currentPanelButtonNum).getGpNo(), new IMsgCallBack() {
												@Override
												public void onSuccess(int succode, String content, List<?> objects) {
													singleRetrySuccessList.add(devices.get(singleRetryDeviceNum));
													singleNext(content);
												}

												@Override
												public void onFail(int failcode, String content, List<?> objects) {
													singleNext(content);
												}

												private void singleNext(String content) {
													singleRetryDeviceNum++;
													if (singleRetryDeviceNum < devices.size()) {
														LogUtils.d("Jas", "单播重试：" + devices.get(singleRetryDeviceNum).getMac());
														devices.get(singleRetryDeviceNum).sendDelGroup(panel.getCommandButtons().get(currentPanelButtonNum).getGpNo(), this);
													} else {//重试完成

														//处理成功的设备
														for (int i = 0; i < devices.size(); i++) {
															for (int j = 0; j < singleRetrySuccessList.size(); j++) {
																if (singleRetrySuccessList.get(j).getMac().equalsIgnoreCase(devices.get(i).getMac())) {
																	LogUtils.d("Jas", "设备单播重试成功：" + devices.get(i).getMac());
																	devices.remove(i);
																	i--;
																	break;
																}
															}
														}
														if (devices.size() == 0) {
															// Every light answered, so the flow continues as if
															// the group quit had succeeded and moves on to the
															// scene buttons.
															panelQuitGroupSuccess();
														} else {
															LogUtils.d("Jas", "失败设备个数: " + devices.size());
															panelJoinQuitRoomFailTimes = 0;

															if (DeviceManager.getInstance().getConnectDevice() == null) {
																if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																	setCurrentTarget(-1);
																}
																callBack.onFail(903, null, null);
															} else {
																DeviceManager.getInstance().setNoResDevices(devices);
																if (BusinessManager.getInstance().getCurrentTarget() != 24) {
																	setCurrentTarget(-1);
																}
																callBack.onFail(901, content, devices);
															}
														}
													}
												}
											});
										} else {//不满足单播重试条件
											panelJoinQuitRoomFailTimes = 0;

											if (DeviceManager.getInstance().getConnectDevice() == null) {
												if (BusinessManager.getInstance().getCurrentTarget() != 24) {
													setCurrentTarget(-1);
												}
												callBack.onFail(901, null, null);
											} else {
												DeviceManager.getInstance().setNoResDevices(devices);
												if (BusinessManager.getInstance().getCurrentTarget() != 24) {
													setCurrentTarget(-1);
												}
												callBack.onFail(failcode, content, devices);
											}
										}
									} else {//超过三次
										panelJoinQuitRoomFailTimes = 0;

										if (DeviceManager.getInstance().getConnectDevice() == null) {
											if (BusinessManager.getInstance().getCurrentTarget() != 24) {
												setCurrentTarget(-1);
											}
											callBack.onFail(901, null, null);
										} else {
											DeviceManager.getInstance().setNoResDevices(devices);
											if (BusinessManager.getInstance().getCurrentTarget() != 24) {
												setCurrentTarget(-1);
											}
											callBack.onFail(failcode, content, devices);
										}
									}
								}
							}
						});
					}
				} else {//房间内没有灯具，直接加删面板对应组

					// No lights in the room, so no group commands or row changes are needed; only
					// the panel's own membership changes.
					if (isJoin) {
						device.JOIN_ROOM(new IMsgCallBack() {
							@Override
							public void onSuccess(int succode, String content, List<?> objects) {
								if (BusinessManager.getInstance().getCurrentTarget() != 24) {
									setCurrentTarget(-1);
								}
								callBack.onSuccess(200,null,null);
							}

							@Override
							public void onFail(int failcode, String content, List<?> objects) {
							}
						});
					} else {
						device.QUIT_ROOM(new IMsgCallBack() {
							@Override
							public void onSuccess(int succode, String content, List<?> objects) {
								if (BusinessManager.getInstance().getCurrentTarget() != 24) {
									setCurrentTarget(-1);
								}
								callBack.onSuccess(200,null,null);
							}

							@Override
							public void onFail(int failcode, String content, List<?> objects) {
							}
						});
					}
				}
			} else {//离线
				if (BusinessManager.getInstance().getCurrentTarget() != 24) {
					setCurrentTarget(-1);
				}
				callBack.onFail(910, null, null);
			}
		} else {//设备版本与最新版本不一致
			if (BusinessManager.getInstance().getCurrentTarget() != 24) {
				setCurrentTarget(-1);
			}
			callBack.onFail(901, null, null);
		}
	}

    /**
     * Joins or quits one light; addDelGroup passes isWindow as shortID and the room group as
     * roomNo. A join adds the light to roomNo, then to the first command button's group of each
     * PanelEuScene panel in the current room, saving one row per panel, and finally calls
     * JOIN_ROOM. A quit resets the light with sendReset(1), deletes its rule rows and calls
     * QUIT_ROOM.
     */
    private void joinQuitLight(boolean join, BaseControlDevice baseControlDevice, final int shortID, final int roomNo, final IMsgCallBack callBack) {
        final BaseControlDevice device = baseControlDevice;
        if (join) {
            // When BLEApplication.mode is 1 or the device is not flagged as forgotten, the light
            // joins directly. A forgotten device is first reset with sendReset(3) and then follows
            // the same join path.
            if (BLEApplication.mode == 1 || !device.isForgetDevice()) {
                LogUtils.d("Jas", "老设备，直接加入房间");
                // Progress counts one step for the room group plus one per PanelEuScene panel, so
                // with two such panels the total is 3.
                final List<BaseControlDevice> allRoomPanels = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(PanelEuScene.class);
                if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                    Intent intent = new Intent("progress_detail");
                    intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), 1, allRoomPanels.size() * 1 + 1));
                    LogUtils.d("Jas", "(step " + 1 + " of " + (allRoomPanels.size() * 1 + 1) + ")");
                    BroadCastManager.getInstance().sendBroadCast(intent);
                }
                // The same callback object handles the room-group reply and every panel-button
                // reply after it, advancing through currentPanelNum and currentButtonNo.
                device.sendAddGroup(roomNo, shortID, new IMsgCallBack() {

                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        lightJoinQuitGroupRetryTimes = 0;
                        try {
                            Thread.sleep(320);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Trace with two panels: the room success sends panel 0's button 0 and
                        // currentButtonNo becomes 1. That success saves a row for button 0, resets
                        // currentButtonNo, moves to panel 1 and re-enters onSuccess, which sends
                        // panel 1's button 0. After its success the walk ends and JOIN_ROOM runs.
                        if (currentPanelNum < allRoomPanels.size()) {
                            Panel panel = (Panel) allRoomPanels.get(currentPanelNum);
                            List<Button> buttons = panel.getCommandButtons();
                            if (currentButtonNo < 1) {
                                Button button = buttons.get(currentButtonNo);
                                if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                                    Intent intent = new Intent("progress_detail");
                                    intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), currentButtonNo + 1 + currentPanelNum * 1 + 1, allRoomPanels.size() * 1 + 1));
                                    BroadCastManager.getInstance().sendBroadCast(intent);
                                    LogUtils.d("Jas", "(step " + (currentButtonNo + 1 + currentPanelNum * 1 + 1) + " of " + (allRoomPanels.size() * 1 + 1) + ")");
                                }
                                // Reuses this callback for the button group, so its reply comes
                                // back here.
                                device.sendAddGroup(button.getGpNo(), shortID, this);
                                if (currentButtonNo > 0) {
                                    Button buttonLast = buttons.get(currentButtonNo - 1);
                                    BLEApplication.getOPThreadPool().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            DeviceIfttt deviceIfttt = new DeviceIfttt();
                                            deviceIfttt.setDeviceShortId(device.getShortID());
                                            deviceIfttt.setGpNo(buttonLast.getGpNo());
                                            LogUtils.d("Jas", "保存灯和ifttt关系 设备短地址：" + (int) device.getShortID() + " 按键组：" + buttonLast.getGpNo());
                                            DataBaseUtil.saveBaseControlDeviceIfttt(deviceIfttt, true, null);
                                        }
                                    });

                                }
                                currentButtonNo++;
                            } else {
                                // The row for the button just joined is saved on the app thread
                                // pool, so the next step does not wait for the database write.
                                final Button buttonLast = buttons.get(currentButtonNo - 1);
                                BLEApplication.getOPThreadPool().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        DeviceIfttt deviceIfttt = new DeviceIfttt();
                                        deviceIfttt.setDeviceShortId(device.getShortID());
                                        deviceIfttt.setGpNo(buttonLast.getGpNo());
                                        LogUtils.d("Jas", "保存灯和ifttt关系 设备短地址：" + (int) device.getShortID() + " 按键组：" + buttonLast.getGpNo());
                                        DataBaseUtil.saveBaseControlDeviceIfttt(deviceIfttt, true, null);
                                    }
                                });

                                currentButtonNo = 0;
                                currentPanelNum++;
                                // Calls itself directly to move to the next panel, or to JOIN_ROOM
                                // after the last panel; it sleeps another 320 ms first.
                                onSuccess(200, null, null);
                            }
                        } else {
                            // Once every panel is done, the light joins the room record and
                            // callBack gets 200. The target is cleared unless a batch is running.
                            device.JOIN_ROOM(new IMsgCallBack() {
                                @Override
                                public void onSuccess(int succode, String content, List<?> objects) {
                                    if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                                        BusinessManager.this.setCurrentTarget(-1);
                                    }
                                    callBack.onSuccess(200, null, null);
                                }

                                @Override
                                public void onFail(int failcode, String content, List<?> objects) {
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        // A failure resends sendAddGroup(roomNo, shortID) through this callback
                        // while fewer than three failures have been counted. The third failure
                        // reports and clears the counter.
                        lightJoinQuitGroupRetryTimes++;
                        if (lightJoinQuitGroupRetryTimes < 3) {
                            device.sendAddGroup(roomNo, shortID, this);
                        } else {
                            lightJoinQuitGroupRetryTimes = 0;
                            if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                                BusinessManager.this.setCurrentTarget(-1);
                            }

                            callBack.onFail(failcode, content, objects);
                        }
                    }
                });
            } else {
                LogUtils.d("Jas", "遗漏设备，需要先复位");
                device.sendReset(3, new IMsgCallBack() {
                    // Reset-attempt counter held on this callback object, so it starts at 0 on
                    // every call.
                    public int setResetRetryTimes;

                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        setResetRetryTimes = 0;
                        LogUtils.d("Jas", "设置复位成功，开始加入新组 短地址：" + (int) device.getShortID());
                        // After the reset succeeds, the room-group and panel-button walk below
                        // runs exactly as in the direct join.
                        final List<BaseControlDevice> allRoomPanels = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(PanelEuScene.class);
                        if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                            Intent intent = new Intent("progress_detail");
                            intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), 1, allRoomPanels.size() * 1 + 1));
                            LogUtils.d("Jas", "(step " + 1 + " of " + (allRoomPanels.size() * 1 + 1) + ")");
                            BroadCastManager.getInstance().sendBroadCast(intent);
                        }
                        lightJoinQuitGroupRetryTimes = 0;
                        device.sendAddGroup(roomNo, shortID, new IMsgCallBack() {

                            @Override
                            public void onSuccess(int succode, String content, List<?> objects) {
                                lightJoinQuitGroupRetryTimes = 0;
                                try {
                                    Thread.sleep(320);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (currentPanelNum < allRoomPanels.size()) {
                                    Panel panel = (Panel) allRoomPanels.get(currentPanelNum);
                                    List<Button> buttons = panel.getCommandButtons();
                                    if (currentButtonNo < 1) {
                                        Button button = buttons.get(currentButtonNo);
                                        if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                                            Intent intent = new Intent("progress_detail");
                                            intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), currentButtonNo + 1 + currentPanelNum * 1 + 1, allRoomPanels.size() * 1 + 1));
                                            BroadCastManager.getInstance().sendBroadCast(intent);
                                            LogUtils.d("Jas", "(step " + (currentButtonNo + 1 + currentPanelNum * 1 + 1) + " of " + (allRoomPanels.size() * 1 + 1) + ")");
                                        }
                                        device.sendAddGroup(button.getGpNo(), shortID, this);
                                        if (currentButtonNo > 0) {
                                            Button buttonLast = buttons.get(currentButtonNo - 1);
                                            BLEApplication.getOPThreadPool().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DeviceIfttt deviceIfttt = new DeviceIfttt();
                                                    deviceIfttt.setDeviceShortId(device.getShortID());
                                                    deviceIfttt.setGpNo(buttonLast.getGpNo());
                                                    LogUtils.d("Jas", "保存灯和ifttt关系 设备短地址：" + (int) device.getShortID() + " 按键组：" + buttonLast.getGpNo());
                                                    DataBaseUtil.saveBaseControlDeviceIfttt(deviceIfttt, true, null);
                                                }
                                            });

                                        }
                                        currentButtonNo++;
                                    } else {
                                        final Button buttonLast = buttons.get(currentButtonNo - 1);
                                        BLEApplication.getOPThreadPool().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                DeviceIfttt deviceIfttt = new DeviceIfttt();
                                                deviceIfttt.setDeviceShortId(device.getShortID());
                                                deviceIfttt.setGpNo(buttonLast.getGpNo());
                                                LogUtils.d("Jas", "保存灯和ifttt关系 设备短地址：" + (int) device.getShortID() + " 按键组：" + buttonLast.getGpNo());
                                                DataBaseUtil.saveBaseControlDeviceIfttt(deviceIfttt, true, null);
                                            }
                                        });

                                        currentButtonNo = 0;
                                        currentPanelNum++;
                                        onSuccess(200, null, null);
                                    }
                                } else {
                                    device.JOIN_ROOM(new IMsgCallBack() {
                                        @Override
                                        public void onSuccess(int succode, String content, List<?> objects) {
                                            if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                                                BusinessManager.this.setCurrentTarget(-1);
                                            }
                                            callBack.onSuccess(200, null, null);
                                        }

                                        @Override
                                        public void onFail(int failcode, String content, List<?> objects) {
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFail(int failcode, String content, List<?> objects) {
                                lightJoinQuitGroupRetryTimes++;
                                if (lightJoinQuitGroupRetryTimes < 3) {
                                    device.sendAddGroup(roomNo, shortID, this);
                                } else {
                                    lightJoinQuitGroupRetryTimes = 0;
                                    if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                                        BusinessManager.this.setCurrentTarget(-1);
                                    }
                                    callBack.onFail(failcode, content, objects);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        // Reset failures resend sendReset(3) with this callback, up to three
                        // attempts in total, before failing.
                        setResetRetryTimes++;
                        if (setResetRetryTimes < 3) {
                            device.sendReset(3, this, true);
                        } else {
                            setResetRetryTimes = 0;
                            if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                                BusinessManager.this.setCurrentTarget(-1);
                            }

                            callBack.onFail(failcode, content, objects);
                        }
                    }
                }, true);
            }
        } else {
            // Quit path: the light is reset with sendReset(1) instead of being removed group by
            // group, then its rule rows are deleted and it leaves the room record.
            device.sendReset(1, new IMsgCallBack() {
                public int setResetRetryTimes;

                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    setResetRetryTimes = 0;
                    LogUtils.d("Jas", "设置复位成功，删除设备所有的ifttt 短地址：" + (int) device.getShortID());
                    // Removes every device-rule row of this light before QUIT_ROOM, so no row
                    // points at a light outside the room.
                    DataBaseUtil.deleteDeviceIftttByDevice(device);
                    device.QUIT_ROOM(new IMsgCallBack() {
                        @Override
                        public void onSuccess(int succode, String content, List<?> objects) {
                            if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                                BusinessManager.this.setCurrentTarget(-1);
                            }
                            callBack.onSuccess(200, null, null);
                        }

                        @Override
                        public void onFail(int failcode, String content, List<?> objects) {
                        }
                    });
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    setResetRetryTimes++;
                    if (setResetRetryTimes < 3) {
                        device.sendReset(1, this, true);
                    } else {
                        setResetRetryTimes = 0;
                        if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                            BusinessManager.this.setCurrentTarget(-1);
                        }
                        callBack.onFail(failcode, content, objects);
                    }
                }
            }, true);
        }
    }

    /**
     * Scans for and logs into a factory-new mesh for pairing, using target 2 (TARGET_PAIR),
     * netType 0 and the PSD_DEFAULT password. With refreshBusinessCallBack true, callBack is
     * registered under 2 and a successful login starts briefSearch with topCallBack; a failed scan
     * clears target and business before reporting. With false, topCallBack receives the scanner's
     * results directly.
     */
    @TargetApi(18)
    public void startBleScan(final IMsgCallBack topCallBack, boolean refreshBusinessCallBack) {
        if (refreshBusinessCallBack) {
            OPGATTAdapter.getInstance().setTopCallBack(2, topCallBack);
        }
        netType = 0;
        BusinessManager.getInstance().setCurrentTarget(2);
        LogUtils.d("Jas", "老网密码：" + BusinessManager.PSD_DEFAULT);
        BusinessManager.getInstance().setPsd(BusinessManager.PSD_DEFAULT);
        // Drops the current link before the pairing scan, so the scan starts from a closed link.
        OPGATTAdapter.getInstance().setGattConnectStateType(2);
        OPGATTAdapter.getInstance().disConnect();
        if (refreshBusinessCallBack) {
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    LogUtils.d("Jas", "扫描后登录成功，开始概要搜索");
                    Intent intentB = new Intent("LOG_GET");
                    intentB.putExtra("log", ("扫描后登录成功，开始概要搜索"));
                    BroadCastManager.getInstance().sendBroadCast(intentB);
                    // briefSearch receives topCallBack, so the caller's result comes from the
                    // brief search rather than from the login.
                    DeviceManager.getInstance().getConnectDevice().briefSearch(topCallBack);
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    BusinessManager.getInstance().setCurrentTarget(-1);
                    BusinessManager.getInstance().setCurrentBusiness(-1);
                    topCallBack.onFail(failcode, content, objects);
                }
            }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
        } else {
            // Without refresh, topCallBack goes straight to the scanner and no brief search
            // follows.
            OPScanAdapter.getInstance().beginScanAndConnect(true, topCallBack, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
        }
    }

    /**
     * Sends a raw message type and command to group gpNo. The scan state is compared with the
     * literal 1, any other scan state proceeds, and psd is reloaded only then.
     */
    public void groupCommandDirectly(final int gpNo, final byte[] msgTypeByte, final byte[] commandByte, final IMsgCallBack callBack) {
        OPGATTAdapter.getInstance().setTopCallBack(12, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(12);
        if (OPScanAdapter.getInstance().getScanState() != 1) {
            BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
            if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {
                if (DeviceManager.getInstance().getConnectDevice() != null) {
                    // commandDirectly takes no reply callback, so success means the bytes were
                    // handed over.
                    DeviceManager.getInstance().getConnectDevice().commandDirectly(gpNo, msgTypeByte, commandByte);
                    if (callBack != null) {
                        callBack.onSuccess(200, null, null);
                    }
                } else {
                    callBack.onFail(903, null, null);
                }
            } else if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING) {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            } else {
                OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        if (DeviceManager.getInstance().getConnectDevice() != null) {
                            DeviceManager.getInstance().getConnectDevice().commandDirectly(gpNo, msgTypeByte, commandByte);
                            if (callBack != null) {
                                callBack.onSuccess(succode, content, objects);
                            }
                        } else {
                            callBack.onFail(903, null, null);
                        }
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        if (callBack != null) {
                            callBack.onFail(failcode, content, objects);
                        }
                    }
                }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
            }
        } else {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        }
    }

    /**
     * Sends a scene save for all lights of currentRoom, storing scene btScene in the room group.
     * The reply callbacks are empty, so the outcome is not reported and callBack is not called.
     */
    private void setSceneAndSetIfttt(final Room currentRoom, final int modelNum, final int btGpNo, final int btScene, final IMsgCallBack callBack) {
        List<BaseControlDevice> baseControlDevices = new ArrayList<>();
        List<BaseControlDevice> devices = currentRoom.REFRESH_DATA(true, (short) 0, (short) 0);
        for (int k = 0; k < devices.size(); k++) {
            if (devices.get(k) instanceof Light) {
                baseControlDevices.add(devices.get(k));
            }
        }
        final List<BaseControlDevice> finalBaseControlDevices = new ArrayList<>();
        finalBaseControlDevices.addAll(baseControlDevices);
        DeviceManager.getInstance().getConnectDevice().addUpdateScene(baseControlDevices, (short) currentRoom.getGpNo(), btScene, new IMsgCallBack() {
            @Override
            public void onSuccess(int succode, String content, List<?> objects) {
            }

            @Override
            public void onFail(int failcode, String content, List<?> objects) {

            }
        });
    }

    /**
     * Switches one device on (1) or off (0) through sendDeviceOpenClose with no reply callback.
     * Success is reported as soon as the command is handed over, and any scan state other than the
     * literal 1 proceeds.
     */
    public void deviceOpenClose(final boolean open, final BaseControlDevice baseControlDevice, final IMsgCallBack callBack) {
        final BaseControlDevice device = baseControlDevice;
        OPGATTAdapter.getInstance().setTopCallBack(14, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(14);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));

        if (OPScanAdapter.getInstance().getScanState() != 1) {
            if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {
                if (open) {
                    device.sendDeviceOpenClose(1, null);
                } else {
                    device.sendDeviceOpenClose(0, null);
                }
                callBack.onSuccess(200, null, null);
            } else if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING) {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            } else {
                OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        if (open) {
                            device.sendDeviceOpenClose(1, null);
                        } else {
                            device.sendDeviceOpenClose(0, null);
                        }
                        callBack.onSuccess(succode, content, objects);
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        callBack.onFail(failcode, content, objects);
                    }
                }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
            }
        } else {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        }
    }

    /*
     * 负责一些业务逻辑
     */
    public void deviceDimStep(final boolean up, final Light light, final IMsgCallBack callBack) {
        // Steps one light's brightness, with direction 0 for up and 1 for down and the other three
        // arguments fixed at 50, 20 and 1. Success is reported once the step command is issued.
        OPGATTAdapter.getInstance().setTopCallBack(15, callBack);

        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(15);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd",""));

        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            //正在扫描时不能直连
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            //已连接时直接发送指令，没连接设备会扫描然后进行连接
            if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING) {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            } else {
                if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {
                    if (up) {
                        light.SEND_BRIGHT_STEP(0, 50, 20, 1, null);
                    } else {
                        light.SEND_BRIGHT_STEP(1, 50, 20, 1, null);
                    }
                    if (callBack != null) {
                        callBack.onSuccess(200, null, null);
                    }
                } else {
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(int succode, String msg, List<?> ts) {
                            if (up) {
                                light.SEND_BRIGHT_STEP(0, 50, 20, 1, null);
                            } else {
                                light.SEND_BRIGHT_STEP(1, 50, 20, 1, null);
                            }
                            if (callBack != null) {
                                callBack.onSuccess(succode, msg, ts);
                            }
                        }

                        @Override
                        public void onFail(int failcode, String msg, List<?> ts) {
                            if (callBack != null) {
                                callBack.onFail(failcode, msg, ts);
                            }
                        }
                    }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
                }
            }
        }
    }

    /**
     * Sets one light's brightness with SEND_BRIGHT_SET; success is reported once it is issued,
     * without a device reply.
     */
    public void deviceDimSet(final int bright, final Light light, final IMsgCallBack callBack) {
        OPGATTAdapter.getInstance().setTopCallBack(16, callBack);

        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(16);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd",""));

        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            //正在扫描时不能直连
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            //已连接时直接发送指令，没连接设备会扫描然后进行连接
            if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING) {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            } else {
                if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {
                    light.SEND_BRIGHT_SET(bright, null);
                    if (callBack != null) {
                        callBack.onSuccess(200, null, null);
                    }
                } else {
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(int succode, String msg, List<?> ts) {

                            light.SEND_BRIGHT_SET(bright, null);
                            if (callBack != null) {
                                callBack.onSuccess(succode, msg, ts);
                            }
                        }

                        @Override
                        public void onFail(int failcode, String msg, List<?> ts) {
                            if (callBack != null) {
                                callBack.onFail(failcode, msg, ts);
                            }
                        }
                    }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
                }
            }
        }
    }

    /**
     * Saves the lights' current state as scene number scene in room group roomGpNo, recording the
     * arguments in lastSaveSceneParam first. Unlike most methods, every rejection here also clears
     * the target. The group save is retried, then tried by unicast, and any lights that stay
     * silent are reported.
     */
    public void setGroupDeviceSetScene(final int roomGpNo, final int scene, final IMsgCallBack callBack) {
        lastSaveSceneParam.setGpNo(roomGpNo);
        lastSaveSceneParam.setScene(scene);
        lastSaveSceneParam.setCallBack(callBack);

        netType = 1;
        OPGATTAdapter.getInstance().setTopCallBack(17, callBack);
        BusinessManager.getInstance().setCurrentTarget(17);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd",""));

        // Filled from the room only after the link checks pass. The first send, the resends and
        // the unicast fallback all share it.
        final List<BaseControlDevice> needAckDevices = new ArrayList<>();
        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            //正在扫描时不能直连
            setCurrentTarget(-1);
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            //已连接时直接发送指令，没连接设备会扫描然后进行连接
            if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING) {
                setCurrentTarget(-1);
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            } else {
                if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {
                    //判断当前灯是否在线
                    if (!DeviceManager.getInstance().isRoomLightOnline(AreaManager.getInstance().getCurrentRoom().getRoomId())) {
                        // Offline room lights cannot store the scene, so the job stops with 910.
                        setCurrentTarget(-1);
                        callBack.onFail(910, null, null);
                        return;
                    }
                    List<BaseControlDevice> allDevices = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(true, (short) 0, (short) 0);
                    for (int k = 0; k < allDevices.size(); k++) {
                        if (allDevices.get(k) instanceof Light) {
                            needAckDevices.add(allDevices.get(k));
                        }
                    }
                    final List<BaseControlDevice> finalNeedAckDevices = new ArrayList<>();
                    finalNeedAckDevices.addAll(needAckDevices);

                    DeviceManager.getInstance().getConnectDevice().allGroupSaveScene(needAckDevices, roomGpNo, scene, new IMsgCallBack() {
                        // Failure counter held on this callback object, so each save job starts at
                        // 0 without touching a shared field.
                        public int setGroupDeviceSceneFailTimes = 0;

                        @Override
                        public void onSuccess(final int succode, final String msg, final List<?> ts) {
                            // After a successful save, stopMesh is called before the target is
                            // cleared and success is reported.
                            if (DeviceManager.getInstance().getConnectDevice() != null) {
                                DeviceManager.getInstance().getConnectDevice().stopMesh();
                            }
                            setCurrentTarget(-1);
                            callBack.onSuccess(succode, msg, ts);
                        }

                        @Override
                        public void onFail(final int failcode, String msg, final List<?> ts) {
                            // Every failure first waits 320 ms; the first and second failures
                            // resend the save to the same list.
                            try {
                                Thread.sleep(320);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            setGroupDeviceSceneFailTimes++;

                            if (setGroupDeviceSceneFailTimes < 3) {
                                //再发1次
                                if (DeviceManager.getInstance().getConnectDevice() == null) {
                                    setCurrentTarget(-1);
                                    callBack.onFail(903, null, null);
                                } else {
                                    DeviceManager.getInstance().getConnectDevice().allGroupSaveScene(needAckDevices, roomGpNo, scene, this);
                                }
                            } else if (setGroupDeviceSceneFailTimes == 3) {
                                //设备数不超过单播重试上限时逐个单播重试
                                if (needAckDevices.size() > 0 && needAckDevices.size() <= (int) SPUtils.get("single_retry_num_retry", 5)) {
                                    // On the third failure with 1 to "single_retry_num_retry"
                                    // lights (5 by default), each light is asked in turn through
                                    // sendAddUpdateScene, and those that answer are removed
                                    // afterwards.
                                    singleRetryDeviceNum = 0;
                                    singleRetrySuccessList.clear();
                                    LogUtils.d("SceneRetry", "单播重试：" + needAckDevices.get(singleRetryDeviceNum).getMac());
                                    needAckDevices.get(singleRetryDeviceNum).sendAddUpdateScene(scene, new IMsgCallBack() {
                                        @Override
                                        public void onSuccess(int succode, final String msg, final List<?> ts) {
                                            singleRetrySuccessList.add(needAckDevices.get(singleRetryDeviceNum));
                                            singleNext(msg);
                                        }

                                        @Override
                                        public void onFail(int failcode, String msg, final List<?> ts) {
                                            singleNext(msg);
                                        }

                                        private void singleNext(String msg) {
                                            singleRetryDeviceNum++;
                                            if (singleRetryDeviceNum < needAckDevices.size()) {
                                                LogUtils.d("SceneRetry", "单播重试：" + needAckDevices.get(singleRetryDeviceNum).getMac());
                                                needAckDevices.get(singleRetryDeviceNum).sendAddUpdateScene(scene, this);
                                            } else {
                                                //去掉单播成功的设备
                                                for (int i = 0; i < needAckDevices.size(); i++) {
                                                    for (int j = 0; j < singleRetrySuccessList.size(); j++) {
                                                        if (singleRetrySuccessList.get(j).getMac().equalsIgnoreCase(needAckDevices.get(i).getMac())) {
                                                            LogUtils.d("SceneRetry", "设备单播重试成功：" + needAckDevices.get(i).getMac());
                                                            // remove(i--) removes index i and then steps back,
                                                            // so the next pass reads the element that moved into
                                                            // slot i.
                                                            needAckDevices.remove((i--));
                                                            break;
                                                        }
                                                    }
                                                }

                                                // Every light answered by unicast, so the save
                                                // counts as successful and is reported with code
                                                // 200.
                                                if (needAckDevices.size() == 0) {
                                                    if (DeviceManager.getInstance().getConnectDevice() != null) {
                                                        DeviceManager.getInstance().getConnectDevice().stopMesh();
                                                    }
                                                    setCurrentTarget(-1);
                                                    callBack.onSuccess(200, msg, null);
                                                } else {
                                                    setGroupDeviceSceneFailTimes = 0;
                                                    //提示最后没回应的设备
                                                    if (DeviceManager.getInstance().getConnectDevice() == null) {
                                                        setCurrentTarget(-1);
                                                        callBack.onFail(903, null, null);
                                                    } else {
                                                        // Lights that are still silent are recorded through
                                                        // setNoResDevices and returned with 901 and the
                                                        // list.
                                                        DeviceManager.getInstance().setNoResDevices(needAckDevices);
                                                        setCurrentTarget(-1);
                                                        callBack.onFail(901, msg, needAckDevices);
                                                    }
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    setGroupDeviceSceneFailTimes = 0;
                                    if (DeviceManager.getInstance().getConnectDevice() == null) {
                                        setCurrentTarget(-1);
                                        callBack.onFail(901, null, null);
                                    } else {
                                        //提示最后没回应的设备
                                        DeviceManager.getInstance().setNoResDevices(needAckDevices);
                                        setCurrentTarget(-1);
                                        callBack.onFail(failcode, msg, needAckDevices);
                                    }
                                }
                            } else {
                                setGroupDeviceSceneFailTimes = 0;
                                //提示最后没回应的设备
                                DeviceManager.getInstance().setNoResDevices(needAckDevices);
                                setCurrentTarget(-1);
                                callBack.onFail(failcode, msg, needAckDevices);
                            }
                        }
                    });
                } else {
                    // When disconnected, the method scans and connects, then checks the room
                    // lights and runs the same save, retry and unicast sequence inside the success
                    // callback.
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(final int succode, final String msg, List<?> ts) {

                            if (DeviceManager.getInstance().isRoomLightOnline(AreaManager.getInstance().getCurrentRoom().getRoomId())) {
                                List<BaseControlDevice> allDevices = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(true, (short) 0, (short) 0);
                                for (int k = 0; k < allDevices.size(); k++) {
                                    if (allDevices.get(k) instanceof Light) {
                                        needAckDevices.add(allDevices.get(k));
                                    }
                                }
                                final List<BaseControlDevice> finalNeedAckDevices = new ArrayList<>();
                                finalNeedAckDevices.addAll(needAckDevices);
                                DeviceManager.getInstance().getConnectDevice().allGroupSaveScene(needAckDevices, roomGpNo, scene, new IMsgCallBack() {
                                    public int setGroupDeviceSceneFailTimes = 0;

                                    @Override
                                    public void onSuccess(final int succode, final String msg, final List<?> ts) {
                                        if (DeviceManager.getInstance().getConnectDevice() != null) {
                                            DeviceManager.getInstance().getConnectDevice().stopMesh();
                                        }
                                        setCurrentTarget(-1);
                                        callBack.onSuccess(succode, msg, ts);
                                    }

                                    @Override
                                    public void onFail(final int failcode, String msg, final List<?> ts) {
                                        try {
                                            Thread.sleep(320);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                        setGroupDeviceSceneFailTimes++;

                                        if (setGroupDeviceSceneFailTimes < 3) {
                                            //再发1次
                                            if (DeviceManager.getInstance().getConnectDevice() == null) {
                                                setCurrentTarget(-1);
                                                callBack.onFail(903, null, null);
                                            } else {
                                                DeviceManager.getInstance().getConnectDevice().allGroupSaveScene(needAckDevices, roomGpNo, scene, this);
                                            }
                                        } else if (setGroupDeviceSceneFailTimes == 3) {
                                            //设备数不超过单播重试上限时逐个单播重试
                                            if (needAckDevices.size() > 0 && needAckDevices.size() <= (int) SPUtils.get("single_retry_num_retry", 5)) {
                                                singleRetryDeviceNum = 0;
                                                singleRetrySuccessList.clear();
                                                LogUtils.d("SceneRetry", "单播重试：" + needAckDevices.get(singleRetryDeviceNum).getMac());
                                                needAckDevices.get(singleRetryDeviceNum).sendAddUpdateScene(scene, new IMsgCallBack() {
                                                    @Override
                                                    public void onSuccess(int succode, final String msg, final List<?> ts) {
                                                        singleRetrySuccessList.add(needAckDevices.get(singleRetryDeviceNum));
                                                        singleNext(msg);
                                                    }

                                                    @Override
                                                    public void onFail(int failcode, String msg, final List<?> ts) {
                                                        singleNext(msg);
                                                    }

                                                    private void singleNext(String msg) {
                                                        singleRetryDeviceNum++;
                                                        if (singleRetryDeviceNum < needAckDevices.size()) {
                                                            LogUtils.d("SceneRetry", "单播重试：" + needAckDevices.get(singleRetryDeviceNum).getMac());
                                                            needAckDevices.get(singleRetryDeviceNum).sendAddUpdateScene(scene, this);
                                                        } else {
                                                            //去掉单播成功的设备
                                                            for (int i = 0; i < needAckDevices.size(); i++) {
                                                                for (int j = 0; j < singleRetrySuccessList.size(); j++) {
                                                                    if (singleRetrySuccessList.get(j).getMac().equalsIgnoreCase(needAckDevices.get(i).getMac())) {
                                                                        LogUtils.d("SceneRetry", "设备单播重试成功：" + needAckDevices.get(i).getMac());
                                                                        needAckDevices.remove((i--));
                                                                        break;
                                                                    }
                                                                }
                                                            }

                                                            if (needAckDevices.size() == 0) {
                                                                if (DeviceManager.getInstance().getConnectDevice() != null) {
                                                                    DeviceManager.getInstance().getConnectDevice().stopMesh();
                                                                }
                                                                setCurrentTarget(-1);
                                                                //成功码沿用扫描连接成功时的返回码
                                                                callBack.onSuccess(succode, msg, null);
                                                            } else {
                                                                setGroupDeviceSceneFailTimes = 0;
                                                                //提示最后没回应的设备
                                                                if (DeviceManager.getInstance().getConnectDevice() == null) {
                                                                    setCurrentTarget(-1);
                                                                    callBack.onFail(903, null, null);
                                                                } else {
                                                                    DeviceManager.getInstance().setNoResDevices(needAckDevices);
                                                                    setCurrentTarget(-1);
                                                                    callBack.onFail(901, msg, needAckDevices);
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                            } else {
                                                setGroupDeviceSceneFailTimes = 0;
                                                if (DeviceManager.getInstance().getConnectDevice() == null) {
                                                    setCurrentTarget(-1);
                                                    callBack.onFail(901, null, null);
                                                } else {
                                                    //提示最后没回应的设备
                                                    DeviceManager.getInstance().setNoResDevices(needAckDevices);
                                                    setCurrentTarget(-1);
                                                    callBack.onFail(failcode, msg, needAckDevices);
                                                }
                                            }
                                        } else {
                                            setGroupDeviceSceneFailTimes = 0;
                                            //提示最后没回应的设备
                                            DeviceManager.getInstance().setNoResDevices(needAckDevices);
                                            setCurrentTarget(-1);
                                            callBack.onFail(failcode, msg, needAckDevices);
                                        }
                                    }
                                });
                            } else {
                                setCurrentTarget(-1);
                                callBack.onFail(910, null, null);
                            }
                        }

                        @Override
                        public void onFail(int failcode, String msg, List<?> ts) {
                            setCurrentTarget(-1);
                            callBack.onFail(failcode, msg, ts);
                        }
                    }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
                }
            }
        }
    }

    /**
     * 动作设备在线时下发Ifttt
     *
     * @param triggerActionIfttt 要下发的Ifttt
     * @param callBack
     */
    public void sendIftttToDevice(final TriggerActionIfttt triggerActionIfttt, final IMsgCallBack callBack) {
        // Writes a rule to its action devices once they are online. Target 13 (TARGET_IFTTT_SET)
        // keeps isAllowProcessData false during the job, and offline action devices give 910.
        OPGATTAdapter.getInstance().setTopCallBack(13, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(13);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd",""));

        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            //正在扫描时不能直连
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            //已连接时直接发送指令，没连接设备会扫描然后进行连接
            if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING) {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            } else {
                //如果已经连上了
                if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {
                    if (DeviceManager.getInstance().isLightOnline(triggerActionIfttt.getActionDevices())) {
                        setIfttt(triggerActionIfttt, callBack);
                    } else {
                        callBack.onFail(910, null, null);
                    }
                } else {
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(int succode, String msg, List<?> ts) {
                            if (DeviceManager.getInstance().isLightOnline(triggerActionIfttt.getActionDevices())) {
                                setIfttt(triggerActionIfttt, callBack);
                            } else {
                                callBack.onFail(910, null, null);
                            }
                        }

                        @Override
                        public void onFail(int failcode, String msg, List<?> ts) {
                            if (callBack != null) {
                                callBack.onFail(failcode, msg, ts);
                            }
                        }
                    }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
                }
            }
        }
    }

    /**
     * Configures curDeviceIfttt from triggerActionIfttt for the action device at index 0 and sends
     * it. The anonymous callback saves the rows and repeats the same preparation in nextDevice for
     * each remaining device. After the last device it reports 200 if all succeeded, or 901 with
     * the devices that failed three times.
     */
    private void setIfttt(TriggerActionIfttt triggerActionIfttt, IMsgCallBack callBack) {
        setIftttFailTImes = 0;
        curSetIftttDeviceNum = 0;
        curDeviceIfttt = triggerActionIfttt.getIfttts().get(curSetIftttDeviceNum);
        // Curtain motion rules take the motor's rule run percent, so their action device must be a
        // LightCurtainMotor. Every other rule takes the device's brightness and so needs a Light.
        if (curDeviceIfttt instanceof IftttMotionCutrain) {
            ((IftttMotionCutrain) curDeviceIfttt).setRunPercent(((LightCurtainMotor) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).getIftttSettingPercent());
        } else
            curDeviceIfttt.setBright(((Light) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).getBright());
        // The fields shared by every device's rule come from triggerActionIfttt and its trigger
        // button: delay, action id, the button's group, message type and content, the rule
        // template and the rule attribute.
        curDeviceIfttt.setDelayTime(triggerActionIfttt.getDelayParam());
        curDeviceIfttt.setDoId(triggerActionIfttt.getIftttDoId());
        curDeviceIfttt.setGroupNo(triggerActionIfttt.getButton().getGpNo());
        curDeviceIfttt.setMsgId(triggerActionIfttt.getButton().getMsgType());
        curDeviceIfttt.setPara(triggerActionIfttt.getButton().getContent());
        curDeviceIfttt.setRuleTmp1ID(triggerActionIfttt.getRuleTmpId());//规则模版
        curDeviceIfttt.setRuleAttr(triggerActionIfttt.getRuleAttr());//规则属性标识
        //如果属于恒照度传感器，需要个性化设置
        if (curDeviceIfttt instanceof IftttDaylight) {
            LogUtils.d("Jas", "设置的是恒照度传感器");
            ((IftttDaylight) curDeviceIfttt).setDaylightMode(triggerActionIfttt.getDaylightMode());
            ((IftttDaylight) curDeviceIfttt).setSensorThreshold(triggerActionIfttt.getThresHold());
        }
        //如果属于无人传感器，需要个性化设置
        if (curDeviceIfttt instanceof IftttMotion) {
            LogUtils.d("Jas", "设置的是无人调亮度");
            ((IftttMotion) curDeviceIfttt).setNoBodyDim(triggerActionIfttt.getNoBodyDim());
            ((IftttMotion) curDeviceIfttt).setNoBodyOffDelayTime(triggerActionIfttt.getNoBodyOffDelayTime());
            ((IftttMotion) curDeviceIfttt).setCct(((Light) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).getIftttSettingCct());
            ((IftttMotion) curDeviceIfttt).setNoBodyCct(triggerActionIfttt.getNoBodyCct());
        }
        //如果属于电机无人传感器，需要个性化设置
        if (curDeviceIfttt instanceof IftttMotionCutrain) {
            LogUtils.d("Jas", "设置的是电机无人状态");
            ((IftttMotionCutrain) curDeviceIfttt).setNoBodyRunPercent(triggerActionIfttt.getNoBodyRunPercent());//设置百分比
            ((IftttMotionCutrain) curDeviceIfttt).setNoBodyOffDelayTime(255);//关闭延时固定为255
            // Shutter motors also carry their rule angle and the no-body angle; plain curtain
            // motors skip these two.
            if (triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum) instanceof LightCurtainMotorShutter) {
                ((IftttMotionCutrain) curDeviceIfttt).setShutterAngel(((LightCurtainMotorShutter) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).getIftttSettingAngel());//设置的角度
                ((IftttMotionCutrain) curDeviceIfttt).setNoBodyShutterAngel(triggerActionIfttt.getNoBodyShutterAngle());//无人状态角度
            }
        }
        //添加触发的传感器设备
        if (triggerActionIfttt.getTriggerDevices() != null && triggerActionIfttt.getTriggerDevices().size() > 0) {
            // One sensor group per trigger device, taken from its first sensor event. With two
            // trigger sensors whose first events are on groups 401 and 405, sensorGpNos becomes
            // {401, 405} and the sensor count 2.
            int[] sensorGpNos = new int[triggerActionIfttt.getTriggerDevices().size()];
            for (int i = 0; i < triggerActionIfttt.getTriggerDevices().size(); i++) {
                SensorEvent sensorEvent = ((Sensor) triggerActionIfttt.getTriggerDevices().get(i)).getSensorEvents().get(0);//获取的是第一个触发的事件
                sensorGpNos[i] = sensorEvent.getGpNo();
            }
            curDeviceIfttt.setSensorGpNos(sensorGpNos);
            curDeviceIfttt.setSensorNum(sensorGpNos.length);
        }
        // Builds the message that sendIftttSetting transmits from the fields just set, so this
        // call must follow every setter.
        curDeviceIfttt.saveToByteMsg();
        LogUtils.d("Jas", "第" + curSetIftttDeviceNum + "个设备设定");
        Intent intent = new Intent("progress_detail");
        // Progress is the device index plus one, out of the number of action devices.
        intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), curSetIftttDeviceNum + 1, triggerActionIfttt.getActionDevices().size()));
        LogUtils.d("Jas", "(step " + (curSetIftttDeviceNum + 1) + " of " + triggerActionIfttt.getActionDevices().size() + ")");
        BroadCastManager.getInstance().sendBroadCast(intent);
        LogUtils.d("Jas", "ruleId = " + curDeviceIfttt.getRuleInstID());
        // Collects the devices that failed three times. It is local to this call and read when the
        // last device is done.
        final List<BaseControlDevice> failDevices = new ArrayList<>();
        triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum).sendIftttSetting(curDeviceIfttt, new IMsgCallBack() {
            @Override
            public void onSuccess(int succode, String content, List<?> objects) {
                // Before new rows are stored, the device's rows for this button are cleared. If
                // that leaves no row using the rule id, the rule record itself is deleted, and it
                // is saved again just below.
                DataBaseUtil.deleteDeviceIftttByButtonAndDevice(triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum), triggerActionIfttt.getButton());//存储一次新的，先删除原来的
                //查找原来的ifttt列表与devicelogic列表
                List<DeviceIfttt> deviceIftttList = DataBaseUtil.getBaseControlDeviceIftttByRuleId(curDeviceIfttt.getRuleInstID());
                if (deviceIftttList.size() == 0) {
                    DataBaseUtil.deleteIftttByRuleInstId(curDeviceIfttt.getRuleInstID());//若设备没有使用了，则删除原来的规则
                }
                try {
                    Thread.sleep(320);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // One rule record is saved per trigger sensor group, each after setSensorGpNo and
                // setJsonIfttt refresh it. Without trigger sensors, a single record is saved.
                if (curDeviceIfttt.getSensorGpNos() != null && curDeviceIfttt.getSensorGpNos().length > 0) {
                    for (int i = 0; i < curDeviceIfttt.getSensorGpNos().length; i++) {
                        curDeviceIfttt.setSensorGpNo(curDeviceIfttt.getSensorGpNos()[i]);
                        //保存ifttts
                        curDeviceIfttt.setJsonIfttt();
                        DataBaseUtil.saveIfttt(curDeviceIfttt, true, null);
                    }
                } else {
                    //保存单线的ifttt
                    curDeviceIfttt.setJsonIfttt();
                    DataBaseUtil.saveIfttt(curDeviceIfttt, true, null);
                }
                // Likewise one device-rule row per sensor group, linking the device's short id,
                // the button group, the rule id and the button's message, so two trigger sensors
                // give two rows.
                if (curDeviceIfttt.getSensorGpNos() != null && curDeviceIfttt.getSensorGpNos().length > 0) {
                    for (int i = 0; i < curDeviceIfttt.getSensorGpNos().length; i++) {
                        DeviceIfttt deviceIfttt = new DeviceIfttt();
                        deviceIfttt.setDeviceShortId(triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum).getShortID());
                        deviceIfttt.setGpNo(curDeviceIfttt.getGroupNo());
                        deviceIfttt.setRuleInstID(curDeviceIfttt.getRuleInstID());//规则表
                        deviceIfttt.setSensorGpNo(curDeviceIfttt.getSensorGpNos()[i]);
                        deviceIfttt.setMsgType(triggerActionIfttt.getButton().getMsgType());
                        deviceIfttt.setContent(triggerActionIfttt.getButton().getContent());
                        DataBaseUtil.saveBaseControlDeviceIfttt(deviceIfttt, true, null);
                    }
                } else {
                    DeviceIfttt deviceIfttt = new DeviceIfttt();
                    deviceIfttt.setDeviceShortId(triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum).getShortID());
                    deviceIfttt.setGpNo(curDeviceIfttt.getGroupNo());
                    deviceIfttt.setRuleInstID(curDeviceIfttt.getRuleInstID());//规则表
                    deviceIfttt.setMsgType(triggerActionIfttt.getButton().getMsgType());
                    deviceIfttt.setContent(triggerActionIfttt.getButton().getContent());
                    DataBaseUtil.saveBaseControlDeviceIfttt(deviceIfttt, true, null);
                }
                nextDevice();
            }

            // Moves to the next action device, or finishes after the last one. The failure counter
            // is cleared first, so each device gets three attempts.
            private void nextDevice() {
                setIftttFailTImes = 0;
                // Advances while a later device exists, so with three action devices the sends go
                // to indexes 0, 1 and 2.
                if (curSetIftttDeviceNum < triggerActionIfttt.getActionDevices().size() - 1) {
                    curSetIftttDeviceNum++;
                    curDeviceIfttt = triggerActionIfttt.getIfttts().get(curSetIftttDeviceNum);
                    if (curDeviceIfttt instanceof IftttMotionCutrain) {
                        ((IftttMotionCutrain) curDeviceIfttt).setRunPercent(((LightCurtainMotor) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).getIftttSettingPercent());
                    } else
                        curDeviceIfttt.setBright(((Light) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).getBright());
                    curDeviceIfttt.setDelayTime(triggerActionIfttt.getDelayParam());
                    curDeviceIfttt.setDoId(triggerActionIfttt.getIftttDoId());
                    curDeviceIfttt.setGroupNo(triggerActionIfttt.getButton().getGpNo());
                    curDeviceIfttt.setMsgId(triggerActionIfttt.getButton().getMsgType());
                    curDeviceIfttt.setPara(triggerActionIfttt.getButton().getContent());
                    curDeviceIfttt.setRuleTmp1ID(triggerActionIfttt.getRuleTmpId());//规则模版
                    curDeviceIfttt.setRuleAttr(triggerActionIfttt.getRuleAttr());//规则属性标识
                    //如果属于恒照度传感器，需要个性化设置
                    if (curDeviceIfttt instanceof IftttDaylight) {
                        LogUtils.d("Jas", "设置的是恒照度传感器");
                        ((IftttDaylight) curDeviceIfttt).setDaylightMode(triggerActionIfttt.getDaylightMode());
                        ((IftttDaylight) curDeviceIfttt).setSensorThreshold(triggerActionIfttt.getThresHold());
                    }
                    //如果属于无人传感器，需要个性化设置
                    if (curDeviceIfttt instanceof IftttMotion) {
                        LogUtils.d("Jas", "设置的是无人调亮度");
                        ((IftttMotion) curDeviceIfttt).setNoBodyDim(triggerActionIfttt.getNoBodyDim());
                        ((IftttMotion) curDeviceIfttt).setNoBodyOffDelayTime(triggerActionIfttt.getNoBodyOffDelayTime());
                        ((IftttMotion) curDeviceIfttt).setCct(((Light) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).getIftttSettingCct());
                        ((IftttMotion) curDeviceIfttt).setNoBodyCct(triggerActionIfttt.getNoBodyCct());
                    }
                    //如果属于电机无人传感器，需要个性化设置
                    if (curDeviceIfttt instanceof IftttMotionCutrain) {
                        LogUtils.d("Jas", "设置的是电机无人状态");
                        ((IftttMotionCutrain) curDeviceIfttt).setNoBodyRunPercent(triggerActionIfttt.getNoBodyRunPercent());//设置百分比
                        ((IftttMotionCutrain) curDeviceIfttt).setNoBodyOffDelayTime(255);//关闭延时固定为255
                        if (triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum) instanceof LightCurtainMotorShutter) {
                            ((IftttMotionCutrain) curDeviceIfttt).setShutterAngel(((LightCurtainMotorShutter) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).getIftttSettingAngel());//设置的角度
                            ((IftttMotionCutrain) curDeviceIfttt).setNoBodyShutterAngel(triggerActionIfttt.getNoBodyShutterAngle());//无人状态角度
                        }
                    }
                    //添加触发的传感器设备
                    if (triggerActionIfttt.getTriggerDevices() != null && triggerActionIfttt.getTriggerDevices().size() > 0) {
                        int[] sensorGpNos = new int[triggerActionIfttt.getTriggerDevices().size()];
                        for (int i = 0; i < triggerActionIfttt.getTriggerDevices().size(); i++) {
                            SensorEvent sensorEvent = ((Sensor) triggerActionIfttt.getTriggerDevices().get(i)).getSensorEvents().get(0);//获取的是第一个触发的事件
                            sensorGpNos[i] = sensorEvent.getGpNo();
                        }
                        curDeviceIfttt.setSensorGpNos(sensorGpNos);
                        curDeviceIfttt.setSensorNum(sensorGpNos.length);
                    }
                    curDeviceIfttt.saveToByteMsg();
                    LogUtils.d("Jas", "第" + curSetIftttDeviceNum + "个设备设定");
                    Intent intent = new Intent("progress_detail");
                    intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), curSetIftttDeviceNum + 1, triggerActionIfttt.getActionDevices().size()));
                    BroadCastManager.getInstance().sendBroadCast(intent);
                    LogUtils.d("Jas", "(step " + (curSetIftttDeviceNum + 1) + " of " + triggerActionIfttt.getActionDevices().size() + ")");
                    LogUtils.d("Jas", "ruleId = " + curDeviceIfttt.getRuleInstID());
                    triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum).sendIftttSetting(curDeviceIfttt, this);
                } else {
                    // For a daylight button, every button of the current device gets the rule id
                    // of the first rule. The current device must then be a PanelVirtual whose
                    // buttons are ButtonDaylight.
                    if (triggerActionIfttt.getButton() instanceof ButtonDaylight) {
                        PanelVirtual curPanel = (PanelVirtual) DeviceManager.getInstance().getCurrentDevice();
                        for (int i = 0; i < curPanel.getButtons().size(); i++) { //更新面板各按键的RuleInstID
                            ButtonDaylight curButton = (ButtonDaylight) curPanel.getButtons().get(i);
                            curButton.setRuleInstID(triggerActionIfttt.getIfttts().get(0).getRuleInstID());
                        }
                    }
                    try {
                        // Blocks the callback thread for 5 seconds before the final report.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // With no failures, allDeviceNotify is sent through the connected device
                    // before success is reported.
                    if (failDevices.size() == 0) {
                        if (DeviceManager.getInstance().getConnectDevice() != null) {
                            DeviceManager.getInstance().getConnectDevice().allDeviceNotify();
                        }
                        callBack.onSuccess(200, null, null);
                    } else {
                        callBack.onFail(901, null, failDevices);
                    }
                }
            }

            @Override
            public void onFail(int failcode, String content, List<?> objects) {
                try {
                    Thread.sleep(320);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Each failure waits 320 ms. The first two resend the same rule to the same
                // device; the third records the device as failed and moves on.
                setIftttFailTImes++;
                if (setIftttFailTImes < 3) {
                    LogUtils.d("Jas", "重试第" + curSetIftttDeviceNum + "个设定ifttt");
                    triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum).sendIftttSetting(curDeviceIfttt, this);
                } else {
                    setIftttFailTImes = 0;
                    LogUtils.d("Jas", "失败设备：" + triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum).getMac());
                    failDevices.add(triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum));
                    nextDevice();
                }
            }
        });
    }


    /**
     * Calls scene scene in group gpNo across the mesh, with target 18 (TARGET_GROUP_CALL_SCENE).
     * Success is reported once allGroupCallScene is issued, without device replies.
     */
    public void allGroupCallScene(final int gpNo, final int scene, final IMsgCallBack callBack) {
        OPGATTAdapter.getInstance().setTopCallBack(18, callBack);
        netType = 1;
        getInstance().setCurrentTarget(18);
        getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        // Without a link, the method forces a disconnect before scanning.
        if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED) {
            OPGATTAdapter.getInstance().setGattConnectStateType(2);
            OPGATTAdapter.getInstance().disConnect();
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int code, String content, List<?> objects) {
                    if (DeviceManager.getInstance().getConnectDevice() != null) {
                        DeviceManager.getInstance().getConnectDevice().allGroupCallScene(gpNo, scene);
                        if (callBack != null) {
                            callBack.onSuccess(code, content, objects);
                        }
                    } else if (callBack != null) {
                        callBack.onFail(903, null, null);
                    }
                }

                @Override
                public void onFail(int code, String content, List<?> objects) {
                    if (callBack != null) {
                        callBack.onFail(code, content, objects);
                    }
                }
            }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
        } else {
            // When connected, the callback is registered again under the current target, which is
            // 18 here.
            OPGATTAdapter.getInstance().setTopCallBack(getInstance().getCurrentTarget(), callBack);
            if (DeviceManager.getInstance().getConnectDevice() != null) {
                DeviceManager.getInstance().getConnectDevice().allGroupCallScene(gpNo, scene);
                if (callBack != null) {
                    callBack.onSuccess(200, null, null);
                }
            } else if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        }
    }

    /*
     * 类的介绍：业务管理
     * 主要为控制设备（灯），各种业务相关
     */
	/*********************************************************Ota******************************************************/
    public void meshOta(IMsgCallBack callBack, boolean refreshBusinessCallBack) {
        // Starts a mesh-wide firmware update through the connected device. The scanner is pinned
        // to the MAC of the last connected device, so getLastConnectedDevice must not be null.
        // Business code 9 is set and the target is left unchanged.
        if (refreshBusinessCallBack)
            OPGATTAdapter.getInstance().setTopCallBack(10, callBack);

        netType = 1;
        getInstance().setCurrentBusiness(9);
        getInstance().setPsd((String) SPUtils.get("newpwd", ""));

        //设置连接的mac地址，防止连接到其他ota中
        OPScanAdapter.getInstance().isConirmMac(true);
        OPScanAdapter.getInstance().setConfirmConnectMac(DeviceManager.getInstance().getLastConnectedDevice().getMac());

        //先判断是否扫描或者连接中
        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }

        } else if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING) {
            //正在连接中
            LogUtils.d("Jas", "meshOta: " + "OPGATTAdapter.STATE_CONNECTING");
            callBack.onFail(903, null, null);

        } else if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {
            //已经连接
            LogUtils.d("Jas", "meshOta: " + "OPGATTAdapter.OPGATTAdapter.STATE_CONNECTED");

            if (DeviceManager.getInstance().getConnectDevice() != null) {
                DeviceManager.getInstance().getConnectDevice().meshOta(callBack);
            } else {
                callBack.onFail(903, null, null);
            }

        } else {
            //断开连接

            if (refreshBusinessCallBack) {
                //扫描并连接，连接上之后执行本次业务
                OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                    @Override
                    public void onSuccess(int succode, String content, List<?> objets) {
                        if (DeviceManager.getInstance().getConnectDevice() != null) {
                            DeviceManager.getInstance().getConnectDevice().meshOta(callBack);
                        } else {
                            callBack.onFail(903, null, null);
                        }
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objets) {
                        // The wrapped scan uses 10000 and 1 and reports every failure as 903 with
                        // the scan's content. The unwrapped scan below uses 10000 and 3 and passes
                        // callBack straight to the scanner.
                        callBack.onFail(903, content, objets);
                    }
                }, 10000, 1);


            } else {
                OPScanAdapter.getInstance().beginScanAndConnect(true, callBack, 10000, 3);
            }

        }

    }

    /**
     * 检查ota升级结果（查询单个设备）
     *
     * @param callBack
     * @param refreshBusinessBack
     */
    public void checkSingleOtaResult(IMsgCallBack callBack, boolean refreshBusinessBack) {

        // Reads the update result of a single device through the connected device. Business code
        // 10 is set, the target stays as it was, and callBack is registered under it when
        // refreshBusinessBack is true.
        if (refreshBusinessBack)
            OPGATTAdapter.getInstance().setTopCallBack(BusinessManager.getInstance().getCurrentTarget(), callBack);

        netType = 1;
        getInstance().setCurrentBusiness(10);
        getInstance().setPsd((String) SPUtils.get("newpwd", ""));

        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {//先判断是否扫描或者连接中
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }

        } else if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING) {
            //正在连接中
            callBack.onFail(903, null, null);

        } else if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {//已经连接
            if (DeviceManager.getInstance().getConnectDevice() != null) {
                DeviceManager.getInstance().getConnectDevice().checkSingleOtaResult(callBack);
            } else {
                callBack.onFail(903, null, null);
            }

        } else {//断开连接
            if (refreshBusinessBack) {
                //扫描并连接，连接上之后执行本次业务
                OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                    @Override
                    public void onSuccess(int succode, String content, List<?> objets) {
                        if (DeviceManager.getInstance().getConnectDevice() != null) {
                            DeviceManager.getInstance().getConnectDevice().checkSingleOtaResult(callBack);
                        } else {
                            callBack.onFail(903, null, null);
                        }
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objets) {
                        callBack.onFail(failcode, content, objets);
                    }
                }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);

            } else {
                OPScanAdapter.getInstance().beginScanAndConnect(true, callBack, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);

            }

        }

    }


	/*********************************************************room,device,ifttts相关操作******************************************************/

    /**
     * 清空所有房间和所有设备
     */
    public void clearAllDevice() {
        // Deletes all rooms, devices, rules and device-rule rows and empties the brief list. It
        // then reloads areas and, only after that succeeds, the BLE list; no callback reports
        // completion.
        DataBaseUtil.deleteAllRooms();
        DataBaseUtil.deleteAllDevices(true);
        DataBaseUtil.deleteAllIfttts();
        DataBaseUtil.deleteAllBaseControlDeviceIfttts();

        DeviceManager.getInstance().emptyBriefList();

        //重置初始化
        AreaManager.getInstance().init(new IMsgCallBack() {
            @Override
            public void onSuccess(int succode, String content, List<?> objets) {
                DeviceManager.getInstance().initBleList(null);
            }

            @Override
            public void onFail(int failcode, String content, List<?> objets) {

            }
        });
    }
	/*********************************************************ota******************************************************/
    /**
     * 获取需要ota的设备列表
     *
     * @param queryFirst 是否先查询设备信息
     * @param callBack
     */

    public void getOtaList(boolean queryFirst, IMsgCallBack callBack) {

        // Lists devices whose cloud firmware version for their class and SKU is newer than their
        // own. With queryFirst, a version query over every device runs first. Both its success and
        // its failure build the list, so whichever way the query reports, callBack gets 200 with
        // the list.
        if (queryFirst) {

            queryDevicesVersion((short) 0, (short) 0, false, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objets) {
                    LogUtils.d("jas", "查询设备成功 ");
                    returnOtaList();
                }

                @Override
                public void onFail(int failcode, String content, List<?> objets) {
                    LogUtils.d("jas", "查询设备失败 ");
                    returnOtaList();
                }

                private void returnOtaList() {
                    List<BaseControlDevice> otaList = new ArrayList<>();
                    List<BaseControlDevice> collectList = DeviceManager.getInstance().getBleList(false);

                    for (int i = 0; i < collectList.size(); i++) {
                        // The comparison is strictly greater: cloud 12 against device 10 is
                        // listed, cloud 10 against device 10 is not.
                        if (OTAMaganer.getInstance().getSkuCloudVersion(collectList.get(i).getProductClass(), collectList.get(i).getProductSku()) > collectList.get(i).getVersion()) {
                            otaList.add(collectList.get(i));
                        }
                    }

                    callBack.onSuccess(200, "success", otaList);
                }
            });
        } else {
            // Without a query, the versions already stored on the devices are compared.
            List<BaseControlDevice> otaList = new ArrayList<>();
            List<BaseControlDevice> collectList = DeviceManager.getInstance().getBleList(false);

            for (int i = 0; i < collectList.size(); i++) {
                if (OTAMaganer.getInstance().getSkuCloudVersion(collectList.get(i).getProductClass(), collectList.get(i).getProductSku()) > collectList.get(i).getVersion()) {
                    otaList.add(collectList.get(i));
                }
            }

            callBack.onSuccess(200, "success", otaList);
        }
    }
	/*********************************************************tl******************************************************/
    /**
     * 重发tl消息
     */
    public void sendTLMsgAgain(IMsgCallBack callBack) {

        // Resends the pending TL message through FastPacketUtil. Unlike most entry points it has
        // no scan-state check: a connect in progress gives 903, and a closed link scans first.
        OPGATTAdapter.getInstance().setTopCallBack(BusinessManager.getInstance().getCurrentTarget(), callBack);
        netType = 1;
        getInstance().setPsd((String) SPUtils.get("newpwd", ""));

        //先判断是否连接中
        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING) {
            //正在连接中
            callBack.onFail(903, null, null);

        } else if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {
            //已经连接
            FastPacketUtil.reSendTLMsg(callBack);

        } else {
            //断开连接
            //扫描并连接，连接上之后重发
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objets) {
                    FastPacketUtil.reSendTLMsg(callBack);
                }

                @Override
                public void onFail(int failcode, String content, List<?> objets) {
                    callBack.onFail(failcode, content, objets);
                }
            }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);


        }

    }

	/*********************************************************room,device,ifttts相关操作******************************************************/
    /**
     * 设备的闪灯
     *
     * @param leopleControlDevice 需要闪灯的设备
     * @param duration
     * @param callBack
     */
    public void sendIdentify(final BaseControlDevice leopleControlDevice,int duration,IMsgCallBack callBack) {
        // Makes one device identify itself for duration, with the callback registered under the
        // current target. Success is reported once the command is issued.
        OPGATTAdapter.getInstance().setTopCallBack(BusinessManager.getInstance().getCurrentTarget(), callBack);
        netType = 1;
        getInstance().setPsd((String) SPUtils.get("newpwd", ""));

        //先判断是否扫描或者连接中
        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }

        } else if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING) {
            //正在连接中
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }

        } else if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {
            //已经连接
            leopleControlDevice.sendIdentify(duration);
            callBack.onSuccess(200, null,null);


        } else {
            //断开连接

            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objets) {

                    leopleControlDevice.sendIdentify(duration);
                    callBack.onSuccess(succode, content,objets);
                }

                @Override
                public void onFail(int failcode, String content, List<?> objets) {
                    callBack.onFail(failcode, content,objets);
                }
            }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);

        }
    }

	/*********************************************************云端接口相关******************************************************/
    /***************************************************数据下载相关接口************************************************************/


    /**
     *
     * @param checkDownload 判断是否需要判断有需要下载的数据
     * @param callBack
     */
    public void downLoadProjectData(final boolean checkDownload, final IHttpCallBack callBack) {

        // Downloads rooms, devices, rules, device-rule rows and managers in parallel. Each request
        // adds its marker (2, 1, 3, 4 or 5) to downloadProjectDataCallBacks when it finishes. The
        // first four also add it to downloadProjectDataRealSuccesss when they return data, and
        // code 12 counts as finished without data. The first other failure is reported once. A
        // waiting thread then decides the result.
        downloadProjectDataCallBacks.clear();
        downloadProjectDataRealSuccesss.clear();
        dealdownloadProjectDataCallBacks.clear();

        // Armed before any request starts, so a failure arriving during setup can still report.
        canDownLoadProjectDataCallBack = true;

        returnMsg = null;

        // The returned InterFaceManager is kept so that dealDownloadAllRooms can later be called
        // on the same object that made the request.
        final InterFaceManager roomInterface = new PublicManager().IDOWNLOAD_ALL_ROOMS(new IHttpCallBack() {
            @Override
            public void onSuccess(JSONObject result, String returnMsg) {

                    downloadProjectDataRealSuccesss.add(2);
                    LogUtils.d("Jas", "Room获取成功");
                    downloadProjectDataCallBacks.add(2);

            }

            @Override
            public void onFail(int code, String msg) {

                // Code 12 is treated as finished without data: the request counts toward the five,
                // but no room data is processed later.
                if (code == 12) {
                    downloadProjectDataCallBacks.add(2);
                    LogUtils.d("Jas", "Room获取成功");
                } else {
                    // Only the first reporting failure reaches callBack. It clears the flag, which
                    // also stops the waiting thread.
                    synchronized (canDownLoadProjectDataCallBack) {
                        if (canDownLoadProjectDataCallBack) {
                            callBack.onFail(code, msg);
                            canDownLoadProjectDataCallBack = false;
                        }
                    }
                }

            }

        },checkDownload);

        // Device request, marker 1: on data it goes into both lists, on code 12 only into the
        // finished list.
        final InterFaceManager deviceInterface = new PublicManager().IDOWNLOAD_ALL_DEVICE(new IHttpCallBack() {
            @Override
            public void onSuccess(JSONObject result, String returnMsg) {
                downloadProjectDataRealSuccesss.add(1);
                LogUtils.d("Jas", "device获取成功");
                downloadProjectDataCallBacks.add(1);
            }

            @Override
            public void onFail(int code, String msg) {
                if (code == 12) {
                    downloadProjectDataCallBacks.add(1);
                    LogUtils.d("Jas", "device获取成功");
                } else {

                    synchronized (canDownLoadProjectDataCallBack) {
                        if (canDownLoadProjectDataCallBack) {
                            callBack.onFail(code, msg);
                            canDownLoadProjectDataCallBack = false;
                        }

                    }
                }
            }
        },checkDownload);

        // Rule request, marker 3, handled the same way as rooms and devices.
        final InterFaceManager iftttInterface = new PublicManager().IDOWNLOAD_ALL_IFTTTS(new IHttpCallBack() {
            @Override
            public void onSuccess(JSONObject result, String returnMsg) {

                downloadProjectDataRealSuccesss.add(3);
                LogUtils.d("Jas", "ifttt获取成功");
                downloadProjectDataCallBacks.add(3);

            }

            @Override
            public void onFail(int code, String msg) {

                if (code == 12) {
                    downloadProjectDataCallBacks.add(3);
                    LogUtils.d("Jas", "ifttt获取成功");
                } else {
                    synchronized (canDownLoadProjectDataCallBack) {
                        if (canDownLoadProjectDataCallBack) {
                            callBack.onFail(code, msg);
                            canDownLoadProjectDataCallBack = false;
                        }
                    }
                }

            }
        },checkDownload);

        // Device-rule request, marker 4, handled the same way.
        final InterFaceManager deviceIftttsInterface = new PublicManager().IDOWNLOAD_ALL_DEVICEIFTTTS(new IHttpCallBack() {
            @Override
            public void onSuccess(JSONObject result, String returnMsg) {
                downloadProjectDataRealSuccesss.add(4);
                LogUtils.d("Jas", "iftttDevice获取成功");
                downloadProjectDataCallBacks.add(4);

            }

            @Override
            public void onFail(int code, String msg) {
                if (code == 12) {
                    downloadProjectDataCallBacks.add(4);
                    LogUtils.d("Jas", "iftttDevice获取成功");
                } else {
                    synchronized (canDownLoadProjectDataCallBack) {
                        if (canDownLoadProjectDataCallBack) {
                            callBack.onFail(code, msg);
                            canDownLoadProjectDataCallBack = false;
                        }
                    }
                }
            }
        },checkDownload);

        // Managers count toward the five but never toward the real successes, so at most four
        // parts are processed.
        new PublicManager().IGET_ALL_MANAGERS(new IHttpCallBack() {
            @Override
            public void onSuccess(JSONObject result, String returnMsg) {
                downloadProjectDataCallBacks.add(5);
                LogUtils.d("Jas", "manager获取成功");
            }

            @Override
            public void onFail(int code, String msg) {
                if (code == 12) {
                    downloadProjectDataCallBacks.add(5);
                    LogUtils.d("Jas", "manager获取成功");
                } else {
                    synchronized (canDownLoadProjectDataCallBack) {
                        if (canDownLoadProjectDataCallBack) {
                            callBack.onFail(code, msg);
                            canDownLoadProjectDataCallBack = false;
                        }
                    }
                }
            }
        },checkDownload);


        // The waiting thread starts only if no failure was reported while the requests were being
        // issued.
        if (canDownLoadProjectDataCallBack) {
            final long startTime = System.currentTimeMillis();
            new Thread(new Runnable() {
                @Override
                public void run() {

                    //等待5个下载回调，最多20秒
                    while ((downloadProjectDataCallBacks.size() < 5) && canDownLoadProjectDataCallBack) {
                        // The loop spins without sleeping until five markers arrive, a failure
                        // clears the flag, or 20 seconds have passed since startTime.
                        if (System.currentTimeMillis() - startTime >= 20 * 1000) {
                            break;
                        }
                    }

                    if (canDownLoadProjectDataCallBack) {
                        if (downloadProjectDataCallBacks.size() >= 5) {

                            LogUtils.d("Jas", "获取5个成功回调");


                            if (callBack != null) {

                                // Check mode only asks whether there is anything to download.
                                // onSuccess means all four data parts returned data, and
                                // onFail(-1) means at least one did not. For example, rooms
                                // answering 12 leaves three real successes, so onFail(-1) follows.
                                if (checkDownload){
                                    //不需要获取之后的处理
                                    if (downloadProjectDataRealSuccesss.size() >= 4){
                                        //有数据需要下载
                                        LogUtils.d("Jas", "数据需要下载");


                                        for (int i = 0; i < downloadProjectDataRealSuccesss.size(); i++) {
                                            LogUtils.d("Jas", "downloadProjectDataRealSuccesss[" + i + "] = " + downloadProjectDataRealSuccesss.get(i));
                                        }

                                        callBack.onSuccess(null,null);

                                    }else {
                                        //当前数据不需要下载
                                        LogUtils.d("Jas", "数据不需要下载");

                                        callBack.onFail(-1,null);

                                    }


                                }else {
                                    //需要获取之后的处理

                                    if (downloadProjectDataRealSuccesss.contains(2)) {
                                        // Each part that returned data is written to the database;
                                        // parts that answered 12 are skipped.
                                        roomInterface.dealDownloadAllRooms(new IHttpCallBack() {
                                            @Override
                                            public void onSuccess(JSONObject result, String returnMsg) {
                                                dealdownloadProjectDataCallBacks.add(2);
                                                LogUtils.d("Jas", "room数据库处理完成");
                                            }

                                            @Override
                                            public void onFail(int code, String msg) {

                                            }
                                        });
                                    }

                                    if (downloadProjectDataRealSuccesss.contains(1)) {
                                        deviceInterface.dealDownloadAllDevice(new IHttpCallBack() {
                                            @Override
                                            public void onSuccess(JSONObject result, String returnMsg) {
                                                dealdownloadProjectDataCallBacks.add(1);
                                                LogUtils.d("Jas", "device数据库处理完成");
                                            }

                                            @Override
                                            public void onFail(int code, String msg) {

                                            }
                                        });
                                    }

                                    if (downloadProjectDataRealSuccesss.contains(3)) {
                                        iftttInterface.dealDownloadAllIfttts(new IHttpCallBack() {
                                            @Override
                                            public void onSuccess(JSONObject result, String returnMsg) {
                                                dealdownloadProjectDataCallBacks.add(3);
                                                LogUtils.d("Jas", "ifttt数据库处理完成");
                                            }

                                            @Override
                                            public void onFail(int code, String msg) {

                                            }
                                        });
                                    }

                                    if (downloadProjectDataRealSuccesss.contains(4)) {
                                        deviceIftttsInterface.dealDownloadAllDeviceIfttts(new IHttpCallBack() {
                                            @Override
                                            public void onSuccess(JSONObject result, String returnMsg) {
                                                dealdownloadProjectDataCallBacks.add(4);
                                                LogUtils.d("Jas", "iftttDevice数据库处理完成");
                                            }

                                            @Override
                                            public void onFail(int code, String msg) {

                                            }
                                        });
                                    }

                                    // Second waiting thread: it waits for one database callback
                                    // per real success and shares the original 20-second deadline,
                                    // so a slow download leaves less time here.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {

                                            //等待数据库处理回调，与下载共用20秒时限
                                            while ((dealdownloadProjectDataCallBacks.size() < downloadProjectDataRealSuccesss.size())) {

                                                if (System.currentTimeMillis() - startTime >= 20 * 1000) {

                                                    break;
                                                }
                                            }

                                            // Once every part is written, areas and then the BLE
                                            // list are reloaded and the "opcode_download_success"
                                            // flag is stored. AreaManager.checkData then runs on
                                            // the device list, and success is reported after 500
                                            // ms.
                                            if (dealdownloadProjectDataCallBacks.size() >= downloadProjectDataRealSuccesss.size()) {
                                                LogUtils.d("Jas", "获取" + downloadProjectDataRealSuccesss.size() + "个数据库处理回调");
                                                AreaManager.getInstance().init(new IMsgCallBack() {
                                                    @Override
                                                    public void onSuccess(int succode, String content, List<?> objets) {

                                                        DeviceManager.getInstance().initBleList(new IMsgCallBack() {
                                                            @Override
                                                            public void onSuccess(int succode, String content, List<?> objets) {
                                                                SPUtils.put("opcode_download_success", "success");
                                                                List<BaseControlDevice> bleDevices = DeviceManager.getInstance().getBleList(true);
                                                                AreaManager.getInstance().checkData(bleDevices);
                                                                try {
                                                                    Thread.sleep(500);
                                                                } catch (InterruptedException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                callBack.onSuccess(null, null);

                                                            }

                                                            @Override
                                                            public void onFail(int failcode, String content, List<?> objets) {

                                                            }
                                                        });

                                                    }

                                                    @Override
                                                    public void onFail(int failcode, String content, List<?> objets) {

                                                    }
                                                });


                                            } else {
                                                if (callBack != null) {
                                                    // The deadline passed before every part was written,
                                                    // so the result is 11.
                                                    callBack.onFail(11, null);
                                                }
                                            }
                                        }
                                    }).start();
                                }

                            }

                        } else {
                            if (callBack != null) {
                                // Fewer than five requests finished within 20 seconds, so the
                                // result is 11.
                                callBack.onFail(11, null);
                            }
                        }

                    }


                }
            }).start();

        }
    }

	/**
	 * Sends sendReset with the given state to one device, passing callBack to the device so the
	 * caller receives the device's own reply. The callback is also registered under the current
	 * target.
	 */
	public void restoreSingleDevice(BaseControlDevice device,int state,IMsgCallBack callBack){
		// 设置当前调用目标
		OPGATTAdapter.getInstance().setTopCallBack(getInstance().getCurrentTarget(), callBack);
		// 设置网络类型
		netType = 1;

		// 设置密码
		getInstance().setPsd((String) SPUtils.get("newpwd", ""));
		// 判断是否是连接状态，若是连接状态,发送复位数据
		if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
			if (callBack != null) {
				callBack.onFail(903, null, null);
			}
		} else {
			if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING) {
				callBack.onFail(903, null, null);
			} else if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED) {

				// 连接
				OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
					@Override
					public void onSuccess(int succode, String content, List<?> objects) {
						LogUtils.d("Jas", "beginScanAndConnect success " + " callBack = " + callBack.hashCode());
						device.sendReset(state, callBack,true);
					}

					@Override
					public void onFail(int failcode, String content, List<?> objects) {
						LogUtils.d("Jas", "beginScanAndConnect fail " + " callBack = " + callBack.hashCode());
						callBack.onFail(failcode, content, objects);

					}
				}, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
			} else {
				// 已连接发送复位命令
				device.sendReset(state, callBack,true);
			}
		}
	}



	/**
	 * Downloads the trigger list, checks whether the app version must be updated and downloads
	 * scene module data, all in parallel, with markers 1, 2 and 3. Code 12 counts as finished, and
	 * the first other failure reports once and clears the flag. A waiting thread reports success
	 * when all three are in, or 11 after 20 seconds.
	 */
	public void downLoadBasicData(IHttpCallBack callBack) {

		downloadBasicDataCallBacks.clear();
		canDownloadBasicDatasCallBack = true;
		// Marker 1: the trigger download.
		new InterFaceManager().downloadTrigger(new IHttpCallBack() {

			@Override
			public void onSuccess(JSONObject obj, String msg) {
				downloadBasicDataCallBacks.add(1);
			}

			@Override
			public void onFail(int code, String msg) {
				if (code == 12) {
					downloadBasicDataCallBacks.add(1);
				} else if (canDownloadBasicDatasCallBack) {
					callBack.onFail(code, msg);
					canDownloadBasicDatasCallBack = false;
				}
			}
		});
		// Marker 2: the main app version is checked against the server.
		new InterFaceManager().checkAppMustUpdate(PhoneUtil.getMainVersion(), new IHttpCallBack() {

			@Override
			public void onSuccess(JSONObject obj, String msg) {

				downloadBasicDataCallBacks.add(2);
			}

			@Override
			public void onFail(int code, String msg) {
				if (code == 12) {
					downloadBasicDataCallBacks.add(2);
				} else if (canDownloadBasicDatasCallBack) {
					callBack.onFail(code, msg);
					canDownloadBasicDatasCallBack = false;
				}
			}
		});
		// Marker 3: scene module data.
		new InterFaceManager().downloadSceneModuleData(new IHttpCallBack() {

			@Override
			public void onSuccess(JSONObject obj, String msg) {
				downloadBasicDataCallBacks.add(3);
			}

			@Override
			public void onFail(int code, String msg) {
				if (code == 12) {
					downloadBasicDataCallBacks.add(3);
				} else if (canDownloadBasicDatasCallBack) {
					callBack.onFail(code, msg);
					canDownloadBasicDatasCallBack = false;
				}
			}
		});
		// 开始时间
		final long startTime = System.currentTimeMillis();
		if (canDownloadBasicDatasCallBack) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 等待回调
					while (downloadBasicDataCallBacks.size() < 3
							&& System.currentTimeMillis() - startTime <= 20000L) {

					}
					// After a failure the thread keeps spinning until three markers arrive or the
					// deadline passes, but it then reports nothing because the flag was cleared.
					if (canDownloadBasicDatasCallBack) {
						if (downloadBasicDataCallBacks.size() >= 3) {
							if (callBack != null)
								callBack.onSuccess(null, null);
						} else {
							if (callBack != null)
								callBack.onFail(11, null);
													
						}
					}
				}
			}).start();
		}
	}
	
	
	/**
	 * 组数据是否合法 1：有房间 必须有设备 2：无房间 不允许有设备
	 */
	private boolean isDeviceDataLeagal() {
		// Rooms and devices must exist together. Rooms with no devices, or devices with no rooms,
		// are rejected; both present or both absent are accepted. A null room list counts as no
		// rooms.
		boolean result = true;
		List<Room> rooms = AreaManager.getInstance().getAreaList();
		List<BaseControlDevice> devices = DeviceManager.getInstance().getBleList(true);
		if (rooms != null && rooms.size() > 0) {
			if (devices.size() <= 0) {
				result = false;
			}
		} else {
			if (devices.size() > 0) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}
	


	/**
	 * Uploads devices, rooms, rules and device-rule rows in parallel after isDeviceDataLeagal
	 * passes; if it does not, the result is 915. Each upload adds a marker 1 to 4, and code 12
	 * counts as uploaded. Full success sets the server device-database version to the client's and
	 * reloads areas and the BLE list before onSuccess.
	 */
	public void updateAllDatas(IHttpCallBack callBack) {

		// Recorded before anything else, so a newer call silences the failure handlers of older
		// calls. callBack must not be null, since hashCode is called on it here.
		curUpdateCallBackHashCode = callBack.hashCode();
		LogUtils.d("Jas", "上传输入回调对象：" + callBack.hashCode());

		if(!isDeviceDataLeagal()){
			callBack.onFail(915, null);
			LogUtils.d("Jas", "数据错误：");
		}else{
			// 全局回调
			canUpdateAllDatasCallBack = true;
			uploadProjectDataCallBacks.clear();
			returnMsg = null;
	
			// 上传设备
			new PublicManager().IUPDATE_ALL_DEVICES(new IHttpCallBack() {
				@Override
				public void onSuccess(JSONObject obj, String msg) {
					addToUploadProjectDataList(1);
				}
	
				@Override
				public void onFail(int code, String msg) {
					// 处理异常失败和成功一样
					if (code == 12) {
						addToUploadProjectDataList(1);
					} else {
						//返回验证失败 返回终止回调 全局返回 不再尝试上传
						if(code == 303){
							// Only the device upload treats 303 this way; the other uploads report
							// 303 like any other failure.
							returnMsg = msg;
						}else{
							synchronized (canUpdateAllDatasCallBack) {
								if (callBack.hashCode() == curUpdateCallBackHashCode && canUpdateAllDatasCallBack) {
									canUpdateAllDatasCallBack = false;
									LogUtils.d("Jas", "上传失败回调对象1：" + callBack.hashCode());
									try {
										// The handler sleeps 5 seconds inside the synchronized
										// block, then reports.
										Thread.sleep(5000L);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if(callBack !=  null){
										LogUtils.d("Jas", "上传失败回调对象1：" + "sleep 5s" + callBack.hashCode());
										callBack.onFail(code, msg);
									}else{
										LogUtils.d("sunshine", "上传失败回调对象1：" + "sleep 5s" + " callBack = null");
									}
								}
							}
						}
					}
				}
			});
			// 上传房间
			new PublicManager().IUPDATE_ALL_ROOMS(new IHttpCallBack() {
	
				@Override
				public void onSuccess(JSONObject obj, String msg) {
					addToUploadProjectDataList(2);
				}
	
				@Override
				public void onFail(int code, String msg) {
					// 处理异常失败和成功一样
					if (code == 12) {
						addToUploadProjectDataList(2);
					} else {
						synchronized (canUpdateAllDatasCallBack) {
							if (callBack.hashCode() == curUpdateCallBackHashCode && canUpdateAllDatasCallBack) {
								canUpdateAllDatasCallBack = false;
								LogUtils.d("Jas", "上传失败回调对象2：" + callBack.hashCode());
								try {
									Thread.sleep(5000L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(callBack !=  null){
									LogUtils.d("sunshine", "上传失败回调对象2：" + "sleep 5s" + callBack.hashCode());
									callBack.onFail(code, msg);
								}else{
									LogUtils.d("sunshine", "上传失败回调对象2：" + "sleep 5s" + "  callBack = null");
								}
							}
						}
					}
				}
			});
			// 上传ifttt
			new PublicManager().IUPDATE_ALL_IFTTTS(new IHttpCallBack() {
				@Override
				public void onSuccess(JSONObject obj, String msg) {
					addToUploadProjectDataList(3);
				}
	
				@Override
				public void onFail(int code, String msg) {
					// 处理异常失败和成功一样
					if (code == 12) {
						addToUploadProjectDataList(3);
					} else {
						synchronized (canUpdateAllDatasCallBack) {
							if (callBack.hashCode() == curUpdateCallBackHashCode && canUpdateAllDatasCallBack) {
								canUpdateAllDatasCallBack = false;
								LogUtils.d("Jas", "上传失败回调对象3：" + callBack.hashCode());
								try {
									Thread.sleep(5000L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(callBack !=  null){
									LogUtils.d("sunshine", "上传失败回调对象3：" + "sleep 5s" + callBack.hashCode());
									callBack.onFail(code, msg);
								}else{
									LogUtils.d("sunshine", "上传失败回调对象3：" + "sleep 5s" + "  callBack = null");
								}
							}
						}
					}
				}
			});
			// 上传设备ifttt
			new PublicManager().IUPDATE_ALL_DEVICESIFTTTS(new IHttpCallBack() {
	
				@Override
				public void onSuccess(JSONObject obj, String msg) {
					addToUploadProjectDataList(4);
				}
	
				@Override
				public void onFail(int code, String msg) {
					// 处理异常失败和成功一样
					if (code == 12) {
						addToUploadProjectDataList(4);
					} else {
						synchronized (canUpdateAllDatasCallBack) {
							if (callBack.hashCode() == curUpdateCallBackHashCode && canUpdateAllDatasCallBack) {
								canUpdateAllDatasCallBack = false;
								LogUtils.d("Jas", "上传失败回调对象4：" + callBack.hashCode());
								try {
									Thread.sleep(5000L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(callBack !=  null){
									LogUtils.d("sunshine", "上传失败回调对象4：" + "sleep 5s" + callBack.hashCode());
									callBack.onFail(code, msg);
								}else{
									LogUtils.d("sunshine", "上传失败回调对象4：" + "sleep 5s" + "  callBack = null");
								}
							}
						}
					}
				}
			});
	
			// 开始时间
			final long startTime = System.currentTimeMillis();
			// 检测线程
			if (canUpdateAllDatasCallBack) {
				LogUtils.d("Jas", "启动检查线程，canUpdateAllDatasCallBack = " + canUpdateAllDatasCallBack);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 等待回调
						while (uploadProjectDataCallBacks.size() < 4 && canUpdateAllDatasCallBack && System.currentTimeMillis() - startTime <= 20000L && returnMsg == null) {
						}
						// The loop above spins without sleeping until four markers arrive, a
						// failure is reported, 20 seconds pass, or a 303 message is stored. The
						// result here is decided only if no failure has been reported.
						if (canUpdateAllDatasCallBack) {
							// 成功回调
							if (uploadProjectDataCallBacks.size() >= 4) {
								
								LogUtils.d("Jas", "成功回调4个");
			
								for (int i = 0; i < uploadProjectDataCallBacks.size(); i++) {
									LogUtils.d("Jas", "s uploadProjectDataCallBacks: " + uploadProjectDataCallBacks.get(i));
								}
			
								if (callBack != null) {
									LogUtils.d("Jas", "初始化数据");
									LogUtils.d("sunshine", "初始化数据");
									// 更新服务器deviceDb版本为当前版本
									VersionManager.getInstance()
											.setServerDeviceDbVersion(VersionManager.getInstance().getClientDeviceDbVersion());
									// 初始化房间
									AreaManager.getInstance().init(new IMsgCallBack() {
										@Override
										public void onSuccess(int succode, String content, List<?> objects) {
			
											LogUtils.d("Jas", "区域初始化成功");
											
											// 初始化设备
											DeviceManager.getInstance().initBleList(new IMsgCallBack() {
			
												@Override
												public void onSuccess(int succode, String content, List<?> objects) {
			
													LogUtils.d("Jas", "数据初始化成功");
			
													// 最后回调
													callBack.onSuccess(null, null);
													LogUtils.d("Jas", "上传最终回调对象：" + callBack.hashCode());
													// Cleared after success too, so a late failure from
													// this run cannot report afterwards.
													canUpdateAllDatasCallBack = false;
												}
			
												@Override
												public void onFail(int failcode, String content, List<?> objects) {
			
												}
											});
										}
			
										@Override
										public void onFail(int failcode, String content, List<?> objects) {
			
										}
									});
								} else {
									LogUtils.d("Jas", "回调为空");
			
								}
							} else {
								// 失败回调
								for (int i = 0; i < uploadProjectDataCallBacks.size(); i++) {
									Log.d("Jas", "uploadProjectDataCallBacks: " + uploadProjectDataCallBacks.get(i));
								}
								if (callBack != null) {
									//返回错误
									if(returnMsg == null){
										// A timeout without a 303 message gives 11; with a stored
										// message, the result is 303 with the server's message.
										callBack.onFail(11, null);
										canUpdateAllDatasCallBack = false;
										LogUtils.d("Jas", "上传失败回调对象5：" + callBack.hashCode());
									}else{
										callBack.onFail(303, returnMsg);
										canUpdateAllDatasCallBack = false;
										LogUtils.d("Jas", "上传失败回调对象6：" + callBack.hashCode());
									}
								}
							}
						}
					}
				}).start();
			} else {
				LogUtils.d("Jas", "不启动检查线程，canUpdateAllDatasCallBack = " + canUpdateAllDatasCallBack);
	
			}
		}
	}
	

	/**
	 * 记录上传成功的项
	 */
	private void addToUploadProjectDataList(int i) {
		// Appends under the class lock, which serializes the four upload handlers' additions.
		synchronized (BusinessManager.class) {
			uploadProjectDataCallBacks.add(i);
		}
	}

	
	/**
	 * 判断该开关是否绑定过scene。自动同步
	 * 
	 * @param button
	 * @return
	 */
	public boolean isButtonHasSetScene(Button button) {

		LogUtils.d("Jas", "按键gpNo：" + button.getGpNo() + " msgtype:" + button.getMsgType() + " content:" + button.getContent());

		// Returns true only when at least one device-rule row for the button has a non-zero rule
		// instance id. Otherwise, if the current device is a Panel and the button's name differs
		// from its default, the button is renamed to the default, and a daylight button's rule id
		// is reset to 0. Rule ids 0 and 0 give false and a rename; 0 and 7 give true and no
		// change.
		BaseControlDevice device = DeviceManager.getInstance().getCurrentDevice();
		// 是否绑定过ifftt 绑定过的话判断有几个ifftt为defaultscene
		List<DeviceIfttt> iffts = DataBaseUtil.getBaseControlDeviceIftttByButton(button);
		// 绑定过ifftt
		if (iffts != null && iffts.size() > 0) {

			// Starts true and becomes false at the first row with a non-zero rule instance id.
			boolean isDefaultName = true;

			// 判断有几个ifftt的rule为0
			for (int i = 0; i < iffts.size(); i++) {
				if (iffts.get(i).getRuleInstID() != 0) {
					isDefaultName = false;
					break;
				}
			}

			if (isDefaultName) {
				// 该按键只有defaultrule
				LogUtils.d("Jas", "只有绑定默认组");
				if (device instanceof Panel) {
					LogUtils.d("Jas", "设备是面板");
					// The comparison ignores case, so a name that differs only in letter case is
					// left as it is.
					if (button.getName().equalsIgnoreCase(button.getDefaultName())) {
						// 已经为默认名字直接返回
					} else {
						// 不为默认名字，则设置默认名字
						LogUtils.d("Jas", "名字和默认名称不一样");
						button.REFRESH_NAME((Panel) device, button.getDefaultName());
						// 如果是日光感应则需要刷新绑定id为0
						if (button instanceof ButtonDaylight) {
							((ButtonDaylight) button).refreshRuleId((Panel) device, 0);
						}
					}
				}

			} else {
				LogUtils.d("Jas", "绑定了场景组");
			}

			return !isDefaultName;

		} else {
			LogUtils.d("Jas", "没有绑定ifftt");
			if (device instanceof Panel) {
				LogUtils.d("Jas", "设备是面板");
				if (button.getName().equalsIgnoreCase(button.getDefaultName())) {
					// 已经为默认名字直接返回
				} else {
					// 不为默认名字，则设置默认名字
					LogUtils.d("Jas", "名字和默认名称不一样");
					button.REFRESH_NAME((Panel) device, button.getDefaultName());

					// 如果是日光感应则需要刷新绑定id为0
					if (button instanceof ButtonDaylight) {
						((ButtonDaylight) button).refreshRuleId((Panel) device, 0);
					}
				}
			}
			return false;
		}
	}

	/**
	 * 退出登录
	 */
	public void logOut() {

		// 删除所有设备
		DataBaseUtil.deleteAllDevices(true);

		// 初始化设备列表
		DeviceManager.getInstance().initBleList(null);
		// 删除房间
		DataBaseUtil.deleteAllRooms();
		// 初始化房间数据
		AreaManager.getInstance().init(null);
		// 删除opcode
		SPUtils.put("opcode", "");
		// 删除Opcode已下载计数
		SPUtils.put("opcode_download_success", "");
		// 清除密码
		SPUtils.put("newpwd", "");
		// 清除选择方案Id
		SPUtils.put("choose_plan_id", "");

		// 删除工程表
		DataBaseUtil.deleteAllProjects();
		// 初始化工程管理类
		ProjectManager.getInstance().init();
		// 删除登录表
		DataBaseUtil.deleteUserInfo();
		// 初始化用户信息
		SPUtils.put("oppid", "");
		// With "newpwd" cleared above, later entry points copy an empty string into psd until a
		// new password is stored.
		SPUtils.put("token", "");
		SPUtils.put("user_type", 0);
		SPUtils.put("now_share", "");

		// 版本号恢复默认
		VersionManager.getInstance().init();

		// 断开连接
		if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {
			// The link is dropped last, and only when it is connected; a scan or connect in
			// progress is left running.
			OPGATTAdapter.getInstance().setGattConnectStateType(2);
			OPGATTAdapter.getInstance().disConnect();
		}

	}

    /*
     * Runs business actions such as group brightness steps, button clicks, sensor delay settings,
     * device notifications, adding or removing devices in groups, and deleting rules, each
     * gated on scan and connection state.
     */
    public void groupDeviceDimStep(final int groupNo, final boolean up, final IMsgCallBack callBack){
        // Steps brightness for group groupNo up (0x00) or down (0x01), with the same fixed 50, 20
        // and 1 as deviceDimStep. Success is reported once the command is issued.
        OPGATTAdapter.getInstance().setTopCallBack(15,callBack);
        netType=1;
        getInstance().setCurrentTarget(15);
        getInstance().setPsd((String) SPUtils.get("newpwd",""));
        if (OPScanAdapter.getInstance().getScanState()==OPScanAdapter.STATE_SCAN_ING){
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING){
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED){
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> subCodeData) {
                    if (up){
                        DeviceManager.getInstance().getConnectDevice().allGroupBrightStep(groupNo,0x00,50,20,1);
                    }else{
                        DeviceManager.getInstance().getConnectDevice().allGroupBrightStep(groupNo,0x01,50,20,1);
                    }
                    callBack.onSuccess(succode,content,subCodeData);
                }

                @Override
                public void onFail(int failcode, String content, List<?> subCodeData) {
                    callBack.onFail(failcode,content,subCodeData);
                }
            },OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
            return;
        }
        if (up){
            DeviceManager.getInstance().getConnectDevice().allGroupBrightStep(groupNo,0x00,50,20,1);
        }else{
            DeviceManager.getInstance().getConnectDevice().allGroupBrightStep(groupNo,0x01,50,20,1);
        }
        callBack.onSuccess(200,null,null);
    }

    /**
     * Clicks button through BUTTON_CLICK under target 21 and reports success once the click is
     * issued.
     */
    public void panelButtonClick(final Button button,final IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(21,callBack);
        netType=1;
        getInstance().setCurrentTarget(21);
        getInstance().setPsd((String) SPUtils.get("newpwd",""));
        if (OPScanAdapter.getInstance().getScanState()==OPScanAdapter.STATE_SCAN_ING){
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING){
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED){
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> subCodeData) {
                    button.BUTTON_CLICK();
                    callBack.onSuccess(succode,content,subCodeData);
                }

                @Override
                public void onFail(int failcode, String content, List<?> subCodeData) {
                    callBack.onFail(failcode,content,subCodeData);
                }
            },OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
            return;
        }
        button.BUTTON_CLICK();
        callBack.onSuccess(200,null,null);
    }

    /**
     * Writes a PIR delay time to the sensor, with first argument 0x00. Unlike the command-only
     * methods, the result comes from the device's reply: its success passes through, and any
     * failure becomes 901.
     */
    public void setPirSensorDelayTime(final SensorMotionDaylight sensorMotionDaylight, final int delayTime, final IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(22,callBack);
        netType=1;
        getInstance().setCurrentTarget(22);
        getInstance().setPsd((String) SPUtils.get("newpwd",""));
        if (OPScanAdapter.getInstance().getScanState()==OPScanAdapter.STATE_SCAN_ING){
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING){
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED){
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> subCodeData) {
                    sensorMotionDaylight.sendPirSensorDelayTime(0x00,delayTime,new IMsgCallBack(){
                        @Override
                        public void onSuccess(int succode, String content, List<?> subCodeData) {
                            callBack.onSuccess(succode,content,subCodeData);
                        }

                        @Override
                        public void onFail(int failcode, String content, List<?> subCodeData) {
                            callBack.onFail(901,null,null);
                        }
                    });
                }

                @Override
                public void onFail(int failcode, String content, List<?> subCodeData) {
                    callBack.onFail(failcode,content,subCodeData);
                }
            },OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
            return;
        }
        sensorMotionDaylight.sendPirSensorDelayTime(0x00,delayTime,new IMsgCallBack(){
            @Override
            public void onSuccess(int succode, String content, List<?> subCodeData) {
                callBack.onSuccess(succode,content,subCodeData);
            }

            @Override
            public void onFail(int failcode, String content, List<?> subCodeData) {
                callBack.onFail(901,null,null);
            }
        });
    }

    /**
     * Asks all devices to start pushing their state. callBack may be null, in which case it is
     * neither registered nor called.
     */
    public void allDeviceNotify(final IMsgCallBack callBack){
        if (callBack != null){
            OPGATTAdapter.getInstance().setTopCallBack(23,callBack);
        }
        netType=1;
        getInstance().setCurrentTarget(23);
        getInstance().setPsd((String) SPUtils.get("newpwd",""));
        if (OPScanAdapter.getInstance().getScanState()==OPScanAdapter.STATE_SCAN_ING){
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING){
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED){
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> subCodeData) {
                    if (DeviceManager.getInstance().getConnectDevice() != null) {
                        DeviceManager.getInstance().getConnectDevice().allDeviceNotify();
                        if (callBack != null){
                            // After a scan, success is reported at once, without the 20-second
                            // wait of the connected branch.
                            callBack.onSuccess(succode,content,subCodeData);
                        }
                    }else {
                        if (callBack != null){
                            callBack.onFail(903,null,null);
                        }
                    }

                }

                @Override
                public void onFail(int failcode, String content, List<?> subCodeData) {
                    if (callBack != null){
                        callBack.onFail(failcode,content,subCodeData);
                    }
                }
            },OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
            return;
        }
        if (DeviceManager.getInstance().getConnectDevice() != null) {
            DeviceManager.getInstance().getConnectDevice().allDeviceNotify();
            //20秒后当前目标仍为通知指令，则回调成功
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(20*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A background thread waits 20 seconds and reports success only if the target
                    // is still 23. If another operation has changed the target, callBack gets
                    // nothing from this call.
                    if (getInstance().getCurrentTarget() == 23){
                        if (callBack != null) {
                            callBack.onSuccess(200, null, null);
                        }
                    }
                }
            }).start();
        }else {
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
        }

    }

    /**
     * Same flow as allDeviceNotify, but notifications are started on one device through
     * SEND_BEGIN_NOTIFY.
     */
    public void singleDeviceNotify(final BaseControlDevice device, final IMsgCallBack callBack){
        if (callBack != null){
            OPGATTAdapter.getInstance().setTopCallBack(23,callBack);
        }
        netType=1;
        getInstance().setCurrentTarget(23);
        getInstance().setPsd((String) SPUtils.get("newpwd",""));
        if (OPScanAdapter.getInstance().getScanState()==OPScanAdapter.STATE_SCAN_ING){
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING){
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED){
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> subCodeData) {
                    if (DeviceManager.getInstance().getConnectDevice() != null) {
                        device.SEND_BEGIN_NOTIFY();
                        if (callBack != null){
                            callBack.onSuccess(succode,content,subCodeData);
                        }
                    }else {
                        if (callBack != null){
                            callBack.onFail(903,null,null);
                        }
                    }

                }

                @Override
                public void onFail(int failcode, String content, List<?> subCodeData) {
                    if (callBack != null){
                        callBack.onFail(failcode,content,subCodeData);
                    }
                }
            },OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
            return;
        }
        if (DeviceManager.getInstance().getConnectDevice() != null) {
            device.SEND_BEGIN_NOTIFY();
            //20秒后当前目标仍为通知指令，则回调成功
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(20*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (getInstance().getCurrentTarget() == 23){
                        if (callBack != null) {
                            callBack.onSuccess(200, null, null);
                        }
                    }
                }
            }).start();
        }else {
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
        }

    }

    /**
     * Joins or removes each device in turn through addDelGroup with isWindow 0. Target 24 makes
     * addDelGroup keep this target and this top callback. A failure does not stop the batch: with
     * three devices where the second fails, all three are tried and callBack gets 901 with the
     * second device; with no failures it gets 200 with the full list.
     */
    public void addRemoveDevices(final List<BaseControlDevice> devices,
                                 final int gpNo, final boolean join,final IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(24,callBack);
        this.netType=1;
        getInstance().setCurrentTarget(24);
        getInstance().setPsd((String) SPUtils.get("newpwd",""));
        if (OPScanAdapter.getInstance().getScanState()==OPScanAdapter.STATE_SCAN_ING){
            setCurrentTarget(-1);
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING){
            setCurrentTarget(-1);
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED){
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> subCodeData) {
                    if (DeviceManager.getInstance().getConnectDevice() != null) {
                        nowOneByOneNum = 0;
                        failDealDevices = new ArrayList<>();
                        // The first progress broadcast goes out before the empty-list check, so an
                        // empty batch broadcasts step 1 of 0 before reporting 200.
                        Intent intent = new Intent("progress_detail");
                        intent.putExtra("key_progress_detail",String.format(BLEApplication.getInstance().getString(R.string.step),nowOneByOneNum+1,devices.size()));
                        BroadCastManager.getInstance().sendBroadCast(intent);
                        LogUtils.d("Jas","all (step "+(nowOneByOneNum+1)+" of "+devices.size()+")");
                        if (devices.size() == 0){
                            setCurrentTarget(-1);
                            callBack.onSuccess(200, null, devices);
                            return;
                        }
                        addDelGroup(devices.get(nowOneByOneNum),join,gpNo,0,new IMsgCallBack() {
                            @Override
                            public void onSuccess(int succode, String content, List<?> subCodeData) {
                                setNextDevice();
                            }

                            @Override
                            public void onFail(int failcode, String content, List<?> subCodeData) {
                                // A failing device is recorded, and the batch continues with the
                                // next one.
                                failDealDevices.add(devices.get(nowOneByOneNum));
                                setNextDevice();
                            }

                            // Runs after each device's result: it broadcasts the next step and
                            // reuses this callback. After the last device, the target is cleared
                            // and the outcome reported.
                            private void setNextDevice(){
                                nowOneByOneNum++;
                                if (nowOneByOneNum < devices.size()){
                                    Intent intent = new Intent("progress_detail");
                                    intent.putExtra("key_progress_detail",String.format(BLEApplication.getInstance().getString(R.string.step),nowOneByOneNum+1,devices.size()));
                                    BroadCastManager.getInstance().sendBroadCast(intent);
                                    LogUtils.d("Jas","all (step "+(nowOneByOneNum+1)+" of "+devices.size()+")");
                                    addDelGroup(devices.get(nowOneByOneNum),join,gpNo,0,this);
                                }else {
                                    if (failDealDevices.size() == 0){
                                        LogUtils.d("Jas","添加/移除"+devices.size()+"个设备到房间成功");
                                        setCurrentTarget(-1);
                                        callBack.onSuccess(200, null, devices);
                                    }else {
                                        LogUtils.d("Jas",failDealDevices.size()+"个设备添加/移除到房间失败");
                                        setCurrentTarget(-1);
                                        callBack.onFail(901, null,failDealDevices);
                                    }
                                }
                            }
                        });
                    }else {
                        setCurrentTarget(-1);
                        if (callBack != null) {
                            callBack.onFail(903, null, null);
                        }
                    }

                }

                @Override
                public void onFail(int failcode, String content, List<?> subCodeData) {
                    setCurrentTarget(-1);
                    if (callBack != null) {
                        callBack.onFail(failcode, content, subCodeData);
                    }
                }
            },OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
            return;
        }
        // The connected branch runs the same batch directly; a missing connected device ends it
        // with 903.
        if (DeviceManager.getInstance().getConnectDevice() != null) {
            nowOneByOneNum = 0;
            failDealDevices = new ArrayList<>();
            Intent intent = new Intent("progress_detail");
            intent.putExtra("key_progress_detail",String.format(BLEApplication.getInstance().getString(R.string.step),nowOneByOneNum+1,devices.size()));
            BroadCastManager.getInstance().sendBroadCast(intent);
            LogUtils.d("Jas","all (step "+(nowOneByOneNum+1)+" of "+devices.size()+")");
            if (devices.size() == 0){
                setCurrentTarget(-1);
                callBack.onSuccess(200, null, devices);
                return;
            }
            addDelGroup(devices.get(nowOneByOneNum),join,gpNo,0,new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> subCodeData) {
                    setNextDevice();
                }

                @Override
                public void onFail(int failcode, String content, List<?> subCodeData) {
                    failDealDevices.add(devices.get(nowOneByOneNum));
                    setNextDevice();
                }

                private void setNextDevice(){
                    nowOneByOneNum++;
                    if (nowOneByOneNum < devices.size()){
                        Intent intent = new Intent("progress_detail");
                        intent.putExtra("key_progress_detail",String.format(BLEApplication.getInstance().getString(R.string.step),nowOneByOneNum+1,devices.size()));
                        BroadCastManager.getInstance().sendBroadCast(intent);
                        LogUtils.d("Jas","all (step "+(nowOneByOneNum+1)+" of "+devices.size()+")");
                        addDelGroup(devices.get(nowOneByOneNum),join,gpNo,0,this);
                    }else {
                        if (failDealDevices.size() == 0){
                            LogUtils.d("Jas","添加/移除"+devices.size()+"个设备到房间成功");
                            setCurrentTarget(-1);
                            callBack.onSuccess(200, null, devices);
                        }else {
                            LogUtils.d("Jas",failDealDevices.size()+"个设备添加/移除到房间失败");
                            setCurrentTarget(-1);
                            callBack.onFail(901, null,failDealDevices);

                        }
                    }
                }
            });
        }else {
            setCurrentTarget(-1);
            callBack.onFail(903,null,null);
        }
    }

    /**
     * Reads the delay time from the sensor. The device's success passes through, and any failure
     * becomes 901.
     */
    public void readSensorDelayTime(final SensorMotionDaylight sensor, final IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(25,callBack);
        this.netType=1;
        getInstance().setCurrentTarget(25);
        getInstance().setPsd((String) SPUtils.get("newpwd",""));
        if (OPScanAdapter.getInstance().getScanState()==OPScanAdapter.STATE_SCAN_ING){
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING){
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED){
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> subCodeData) {
                    sensor.sendReadDelayTime(new IMsgCallBack(){
                        @Override
                        public void onSuccess(int succode, String content, List<?> subCodeData) {
                            callBack.onSuccess(succode,content,subCodeData);
                        }

                        @Override
                        public void onFail(int failcode, String content, List<?> subCodeData) {
                            callBack.onFail(901, null, null);
                        }
                    });
                }

                @Override
                public void onFail(int failcode, String content, List<?> subCodeData) {
                    if (callBack != null) {
                        callBack.onFail(failcode, content, subCodeData);
                    }
                }
            },OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
            return;
        }
        if (DeviceManager.getInstance().getConnectDevice() != null) {
            sensor.sendReadDelayTime(new IMsgCallBack(){
                @Override
                public void onSuccess(int succode, String content, List<?> subCodeData) {
                    callBack.onSuccess(succode,content,subCodeData);
                }

                @Override
                public void onFail(int failcode, String content, List<?> subCodeData) {
                    callBack.onFail(901, null, null);
                }
            });
        }else {
            callBack.onFail(903,null,null);
        }

    }

    /**
     * Deletes rule ruleId from each device in devices after checking that they are online,
     * otherwise 910. A closed link forces a disconnect and a reconnect first. gpNo is passed on to
     * doDeleteIfttt.
     */
    public void deleteIfttt(final List<BaseControlDevice> devices, final short gpNo, final int ruleId, final IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(26,callBack);
        this.netType=1;
        getInstance().setCurrentTarget(26);
        getInstance().setPsd((String) SPUtils.get("newpwd",""));
        if (OPScanAdapter.getInstance().getScanState()==OPScanAdapter.STATE_SCAN_ING){
            setCurrentTarget(-1);
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING){
            setCurrentTarget(-1);
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED){
            OPGATTAdapter.getInstance().setGattConnectStateType(2);
            OPGATTAdapter.getInstance().disConnect();
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> subCodeData) {
                    if (DeviceManager.getInstance().isLightOnline(devices)){
                        doDeleteIfttt(devices,gpNo,ruleId,callBack);
                    }else {
                        callBack.onFail(910,null,null);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> subCodeData) {
                    setCurrentTarget(-1);
                    if (callBack != null) {
                        callBack.onFail(failcode, content, subCodeData);
                    }
                }
            },OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
            return;
        }else {
            // Registers callBack again under the current target, 26 here, before checking that the
            // lights are online.
            OPGATTAdapter.getInstance().setTopCallBack(getInstance().getCurrentTarget(),callBack);
            if (DeviceManager.getInstance().isLightOnline(devices)){
                doDeleteIfttt(devices,gpNo,ruleId,callBack);
            }else {
                callBack.onFail(910,null,null);
            }
        }

    }

    /*
     * 应用业务管理类,实现主体业务功能
     */
    /**
     * 逐个删除设备上的IFTTT规则,单个设备失败时最多重试3次
     *
     * @param deviceList 待删除规则的设备
     * @param gpNo
     * @param ruleId     规则ID
     * @param callBack
     */
    private void doDeleteIfttt(final List<BaseControlDevice> deviceList, final short gpNo, final int ruleId, final IMsgCallBack callBack) {
        // Sends SEND_DEL_IFTTT device by device, so each device must be a Light. After each
        // success, the device's row for the rule is deleted, and once no row uses the rule, the
        // rule itself. A device that exhausts its tries ends the whole job with 901 and only that
        // device, and later devices are not tried. An empty list reports 200 at once.
        if (DeviceManager.getInstance().getConnectDevice() != null) {
            if (deviceList != null && deviceList.size() != 0) {
                delIftttFailTimes = 0;
                curDelIftttDeviceNum = 0;
                Intent intent = new Intent("progress_detail");
                intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), curDelIftttDeviceNum + 1, deviceList.size()));
                BroadCastManager.getInstance().sendBroadCast(intent);
                LogUtils.d("Dev", String.format(BLEApplication.getInstance().getString(R.string.step), curDelIftttDeviceNum + 1, deviceList.size()));
                Light light = (Light) deviceList.get(curDelIftttDeviceNum);
                light.SEND_DEL_IFTTT(ruleId, new IMsgCallBack() {
                    @Override
                    public void onSuccess(final int succode, final String content, final List<?> objects) {
                        Light light = (Light) deviceList.get(curDelIftttDeviceNum);
                        DataBaseUtil.deleteDeviceIftttByRuleIdAndDevice(ruleId, light.getShortID());
                        //规则已不在任何设备上时删除规则本身
                        if (DataBaseUtil.getBaseControlDeviceIftttByRuleId(ruleId).size() == 0) {
                            DataBaseUtil.deleteIftttByRuleInstId(ruleId);
                        }
                        curDelIftttDeviceNum++;
                        delIftttFailTimes = 0;
                        if (curDelIftttDeviceNum < deviceList.size()) {
                            Intent intent = new Intent("progress_detail");
                            intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), curDelIftttDeviceNum + 1, deviceList.size()));
                            LogUtils.d("Dev", String.format(BLEApplication.getInstance().getString(R.string.step), curDelIftttDeviceNum + 1, deviceList.size()));
                            BroadCastManager.getInstance().sendBroadCast(intent);
                            try {
                                // Waits 320 ms between devices, after the next step's progress
                                // broadcast.
                                Thread.sleep(320);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Light nextLight = (Light) deviceList.get(curDelIftttDeviceNum);
                            nextLight.SEND_DEL_IFTTT(ruleId, this);
                        } else {
                            setCurrentTarget(-1);
                            callBack.onSuccess(200, null, null);
                        }
                    }

                    @Override
                    public void onFail(final int failcode, final String content, final List<?> objects) {
                        delIftttFailTimes++;
                        // With the counter starting at 0, a device that keeps failing is sent at
                        // most three times: the first send plus two retries. The counter is reset
                        // after each device succeeds, so every device gets the same tries.
                        if (delIftttFailTimes < 3) {
                            try {
                                Thread.sleep(320);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Light light = (Light) deviceList.get(curDelIftttDeviceNum);
                            light.SEND_DEL_IFTTT(ruleId, this);
                        } else {
                            setCurrentTarget(-1);
                            Light light = (Light) deviceList.get(curDelIftttDeviceNum);
                            List<BaseControlDevice> failLightList = new ArrayList<>();
                            failLightList.add(light);
                            callBack.onFail(901, null, failLightList);
                        }
                    }
                });
            } else {
                callBack.onSuccess(200, null, null);
            }
        } else {
            setCurrentTarget(-1);
            callBack.onFail(903, null, null);
        }
    }


    /**
     * 带连接的组开关IFTTT
     *
     * @param enable     是否开启
     */
    public void groupEnableDisableIFTTT(final short gpNo, final int ruleInstID, final boolean enable, final IMsgCallBack callBack) {
        // Enables or disables rule ruleInstID for group gpNo across the mesh, with target 27.
        // Success is reported once the command is issued, and a closed link forces a disconnect
        // before the scan.
        OPGATTAdapter.getInstance().setTopCallBack(27, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(27);
        //如果之前设置了网关密码，这里统一取
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTING) {
                if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED) {
                    OPGATTAdapter.getInstance().setGattConnectStateType(2);
                    OPGATTAdapter.getInstance().disConnect();
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(final int succode, final String content, final List<?> objects) {
                            if (DeviceManager.getInstance().getConnectDevice() != null) {
                                DeviceManager.getInstance().getConnectDevice().allGroupEnableDisableIfttt(gpNo, ruleInstID, enable);
                                if (callBack != null) {
                                    callBack.onSuccess(succode, content, objects);
                                }
                            } else {
                                //没连上
                                callBack.onFail(903, null, null);
                            }
                        }

                        @Override
                        public void onFail(final int failcode, final String content, final List<?> objects) {
                            if (callBack != null) {
                                callBack.onFail(failcode, content, objects);
                            }
                        }
                    }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
                } else {
                    OPGATTAdapter.getInstance().setTopCallBack(getInstance().getCurrentTarget(), callBack);
                    if (DeviceManager.getInstance().getConnectDevice() != null) {
                        DeviceManager.getInstance().getConnectDevice().allGroupEnableDisableIfttt(gpNo, ruleInstID, enable);
                        if (callBack != null) {
                            callBack.onSuccess(200, null, null);
                        }
                    } else {
                        callBack.onFail(903, null, null);
                    }
                }
            } else {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            }
        }
    }


    /**
     * 带连接的(批量)开关
     */
    public void devicesOpenCloseOneByOne(final boolean open, final List<BaseControlDevice> devices, final IMsgCallBack callBack) {
        // Switches each device on or off with no reply callback, 500 ms apart, broadcasting step
        // i+1 of n after each send. With four devices, the success callback comes about 2 seconds
        // after the first send. No per-device result is checked.
        OPGATTAdapter.getInstance().setTopCallBack(28, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(28);
        //如果之前设置了网关密码，这里统一取
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTING) {
                if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED) {
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(final int succode, final String content, final List<?> objects) {
                                for (int i = 0; i < devices.size(); i++) {
                                    BaseControlDevice device = devices.get(i);
                                    device.sendDeviceOpenClose(open ? 1 : 0, null);
                                    Intent intent = new Intent("progress_detail");
                                    intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), i + 1, devices.size()));
                                    BroadCastManager.getInstance().sendBroadCast(intent);
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                callBack.onSuccess(succode, content, objects);
                        }

                        @Override
                        public void onFail(final int failcode, final String content, final List<?> objects) {
                            callBack.onFail(failcode, content, objects);
                        }
                    }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
                } else {
                    for (int i = 0; i < devices.size(); i++) {
                        BaseControlDevice device = devices.get(i);
                        device.sendDeviceOpenClose(open ? 1 : 0, null);
                        Intent intent = new Intent("progress_detail");
                        intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), i + 1, devices.size()));
                        BroadCastManager.getInstance().sendBroadCast(intent);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    callBack.onSuccess(200, null, null);
                }
            } else {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            }
        }
    }

    /**
     * 带连接的(批量)调光
     */
    public void devicesDimSetOneByOne(final int bright, final List<Light> devices, final IMsgCallBack callBack) {
        // Same batch pattern as devicesOpenCloseOneByOne, sending SEND_BRIGHT_SET with bright to
        // each light.
        OPGATTAdapter.getInstance().setTopCallBack(29, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(29);
        //如果之前设置了网关密码，这里统一取
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTING) {
                if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED) {
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(final int succode, final String content, final List<?> objects) {
                            for (int i = 0; i < devices.size(); i++) {
                                Light device = devices.get(i);
                                device.SEND_BRIGHT_SET(bright, null);
                                Intent intent = new Intent("progress_detail");
                                intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), i + 1, devices.size()));
                                BroadCastManager.getInstance().sendBroadCast(intent);
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (callBack != null) {
                                callBack.onSuccess(succode, content, objects);
                            }
                        }

                        @Override
                        public void onFail(final int failcode, final String content, final List<?> objects) {
                            if (callBack != null) {
                                callBack.onFail(failcode, content, objects);
                            }
                        }
                    }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
                } else {
                    for (int i = 0; i < devices.size(); i++) {
                        Light device = devices.get(i);
                        device.SEND_BRIGHT_SET(bright, null);
                        Intent intent = new Intent("progress_detail");
                        intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), i + 1, devices.size()));
                        BroadCastManager.getInstance().sendBroadCast(intent);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (callBack != null) {
                        callBack.onSuccess(200, null, null);
                    }
                }
            } else {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            }
        }
    }


    /**
     * Measures the daylight value for rule setup without any connection check, blocking the
     * calling thread for about 15 seconds. The stored value is zeroed and notifications started.
     * After 5 seconds, a non-zero value on the sensor's list entry counts as a fresh report and
     * gives 200, while zero gives 916. If no list entry matches the MAC, callBack is not called.
     */
    public void getSensorDaylightWhenIfttt(final SensorMotionDaylight sensorMotionDaylight, final IMsgCallBack callBack) {
        LogUtils.d("Dev恒照度", " 获取照度值开始");
        Intent intent = new Intent("progress_detail");
        intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), 1, 2));
        BroadCastManager.getInstance().sendBroadCast(intent);
        try {
            Thread.sleep(10 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        sensorMotionDaylight.setDaylight((short) 0);
        DeviceManager.getInstance().updateBleListItem(sensorMotionDaylight);
        //开启主动上报
        sensorMotionDaylight.SEND_BEGIN_NOTIFY();
        LogUtils.d("Dev恒照度", "主动上报成功");

        // The same Intent is reused, with its extra overwritten for step 2 of 2.
        intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), 2, 2));
        BroadCastManager.getInstance().sendBroadCast(intent);
        try {
            Thread.sleep(1000 * 5);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //获取从主动上报获取数据
        List<BaseControlDevice> deviceMotionSensorDaylights = DeviceManager.getInstance().getBleList(false);
        for (int i = 0; i < deviceMotionSensorDaylights.size(); i++) {
            if (deviceMotionSensorDaylights.get(i).getMac().equalsIgnoreCase(sensorMotionDaylight.getMac())) {
                short daylight = ((SensorMotionDaylight) deviceMotionSensorDaylights.get(i)).getDaylight();
                if (daylight == 0) {
                    callBack.onFail(916, null, null);
                } else {
                    callBack.onSuccess(200, null, null);
                }
                break;
            }
        }
    }

    /**
     * 带连接的灯控CCT
     *
     * @param cct 色温值
     */
    public void deviceCCT(final int cct, final Light light, final IMsgCallBack callBack) {
        // Sets the colour temperature of one light with SEND_CCT and no reply callback; success is
        // reported once it is issued.
        OPGATTAdapter.getInstance().setTopCallBack(30, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(30);
        //如果之前设置了网关密码，这里统一取
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTING) {
                if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED) {
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(final int succode, final String content, final List<?> objects) {
                            light.SEND_CCT(cct, null);
                            callBack.onSuccess(succode, content, objects);
                        }

                        @Override
                        public void onFail(final int failcode, final String content, final List<?> objects) {
                            callBack.onFail(failcode, content, objects);
                        }
                    }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
                } else {
                    light.SEND_CCT(cct, null);
                    callBack.onSuccess(200, null, null);
                }
            } else {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            }
        }
    }


    /**
     * 组调色温单步方法
     *
     * @param up 是否调高
     */
    public void groupDeviceCCTStep(final int groupNo, final boolean up, final IMsgCallBack callBack) {
        // Steps colour temperature for a group, 0x00 for up and 0x01 for down. The last fixed
        // argument is 10, where the brightness step uses 1.
        OPGATTAdapter.getInstance().setTopCallBack(31, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(31);
        //如果之前设置了网关密码，这里统一取
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTING) {
                if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED) {
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(final int succode, final String content, final List<?> objects) {
                            if (up) {
                                DeviceManager.getInstance().getConnectDevice().allGroupCCTStep(groupNo, 0x00, 50, 20, 10);
                            } else {
                                DeviceManager.getInstance().getConnectDevice().allGroupCCTStep(groupNo, 0x01, 50, 20, 10);
                            }
                            callBack.onSuccess(succode, content, objects);
                        }

                        @Override
                        public void onFail(final int failcode, final String content, final List<?> objects) {
                            callBack.onFail(failcode, content, objects);
                        }
                    }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
                } else {
                    if (up) {
                        DeviceManager.getInstance().getConnectDevice().allGroupCCTStep(groupNo, 0x00, 50, 20, 10);
                    } else {
                        DeviceManager.getInstance().getConnectDevice().allGroupCCTStep(groupNo, 0x01, 50, 20, 10);
                    }
                    callBack.onSuccess(200, null, null);
                }
            } else {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            }
        }
    }

    /**
     * 空中调组-色温
     */
    public void groupCCT(final int gpNo, final int cct, final IMsgCallBack callBack) {
        // Sets colour temperature cct on group gpNo through the connected device; a missing
        // connected device gives 903.
        OPGATTAdapter.getInstance().setTopCallBack(32, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(32);
        //如果之前设置了网关密码，这里统一取
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTING) {
                if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED) {
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(final int succode, final String content, final List<?> objects) {
                            if (DeviceManager.getInstance().getConnectDevice() != null) {
                                DeviceManager.getInstance().getConnectDevice().groupCCT(gpNo, cct);
                                if (callBack != null) {
                                    callBack.onSuccess(succode, content, objects);
                                }
                            } else {
                                //没连上
                                callBack.onFail(903, null, null);
                            }
                        }

                        @Override
                        public void onFail(final int failcode, final String content, final List<?> objects) {
                            if (callBack != null) {
                                callBack.onFail(failcode, content, objects);
                            }
                        }
                    }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
                } else {
                    if (DeviceManager.getInstance().getConnectDevice() != null) {
                        DeviceManager.getInstance().getConnectDevice().groupCCT(gpNo, cct);
                        if (callBack != null) {
                            callBack.onSuccess(200, null, null);
                        }
                    } else {
                        //没连上
                        callBack.onFail(903, null, null);
                    }
                }
            } else {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            }
        }
    }

    /**
     * 带连接的(批量)色温
     *
     * @param cct     目标色温值
     * @param devices 待操作的设备
     */
    public void devicesCCTSetOneByOne(final int cct, final List<Light> devices, final IMsgCallBack callBack) {
        // Same batch pattern as devicesOpenCloseOneByOne, sending SEND_CCT with cct to each light
        // 500 ms apart.
        OPGATTAdapter.getInstance().setTopCallBack(33, callBack);

        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(33);
        //如果之前设置了网关密码，这里统一取
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTING) {
                if (OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED) {
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(final int succode, final String content, final List<?> objects) {
                            for (int i = 0; i < devices.size(); i++) {
                                Light device = devices.get(i);
                                device.SEND_CCT(cct, null);
                                Intent intent = new Intent("progress_detail");
                                intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), i + 1, devices.size()));
                                BroadCastManager.getInstance().sendBroadCast(intent);
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (callBack != null) {
                                callBack.onSuccess(succode, content, objects);
                            }
                        }

                        @Override
                        public void onFail(final int failcode, final String content, final List<?> objects) {
                            if (callBack != null) {
                                callBack.onFail(failcode, content, objects);
                            }
                        }
                    }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
                } else {
                    for (int i = 0; i < devices.size(); i++) {
                        Light device = devices.get(i);
                        device.SEND_CCT(cct, null);
                        Intent intent = new Intent("progress_detail");
                        intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), i + 1, devices.size()));
                        BroadCastManager.getInstance().sendBroadCast(intent);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (callBack != null) {
                        callBack.onSuccess(200, null, null);
                    }
                }
            } else {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            }
        }
    }

    /**
     * Writes the microwave sensor's sensitivity, sharing target 22 with setPirSensorDelayTime. A
     * device failure becomes 901.
     */
    public void setSensorSensibility(SensorMotionDaylightMicrowave sensorMotionDaylightMicrowave, int sensibility, IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(22, callBack);

        netType = 1;

        BusinessManager.getInstance().setCurrentTarget(22);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if(OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }

        if(OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED){
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    sensorMotionDaylightMicrowave.sendPirSensorSensibility(sensibility,new IMsgCallBack(){

                        @Override
                        public void onSuccess(int succode, String content, List<?> objects) {
                            callBack.onSuccess(succode, content, objects);
                        }

                        @Override
                        public void onFail(int failcode, String content, List<?> objects) {
                            callBack.onFail(901,null, null);
                        }
                    });
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    callBack.onFail(failcode, content, objects);
                }
            },OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
        }else{
            sensorMotionDaylightMicrowave.sendPirSensorSensibility(sensibility,new IMsgCallBack(){
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    callBack.onSuccess(succode, content, objects);
                }
                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    callBack.onFail(901,null, null);
                }
            });
        }
    }

    /**
     * Queries the smart parameters named by param. The device receives callBack directly, so the
     * caller gets the device's own result.
     */
    public void querySmartDeviceParam(BaseControlDevice device, byte[] param, IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(34, callBack);

        netType = 1;

        BusinessManager.getInstance().setCurrentTarget(34);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if(OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }

        if(OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED){

            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    device.queryAllSmartParam(param,callBack);
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    callBack.onFail(failcode, content, objects);
                }
            },OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);

        }else{
            device.queryAllSmartParam(param,callBack);
        }
    }

    /**
     * Resets or deletes each device in turn. Only a running scan or a connect in progress rejects
     * the call; a closed link does not stop the batch from starting.
     */
    public void resetDevicesOneByOne(List<BaseControlDevice> devices,IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(35, callBack);

        netType = 1;

        BusinessManager.getInstance().setCurrentTarget(35);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));

        if(OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING){
            setCurrentTarget(-1);
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }

        if(OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTING){
            doResetDevicesOneByOne(devices,callBack);
        }else {
            setCurrentTarget(-1);
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        }
    }

    /**
     * Handles the first device: panels go through DELETE, all other devices through sendReset(0).
     * Both branches attach the same callback body, which handles every later device and reconnects
     * if the link has dropped. After the last device it uploads all data with updateAllDatas
     * before the final report.
     */
    private void doResetDevicesOneByOne(List<BaseControlDevice> devices,IMsgCallBack callBack){
        nowOneByOneNum = 0;
        failDealDevices = new ArrayList<>();
        // An empty list clears the target and reports 200 with the empty list.
        if(devices.size()==0){
            setCurrentTarget(-1);
            if(callBack != null){
                callBack.onSuccess(200,null, devices);
            }
            return;
        }

        //发指令之前刷新一下进度
        Intent intent = new Intent("progress_detail");
        intent.putExtra("key_progress_detail",
                String.format(BLEApplication.getInstance().getString(R.string.step),nowOneByOneNum + 1,devices.size()));
        BroadCastManager.getInstance().sendBroadCast(intent);
        LogUtils.d("Jas", "all (step " + (nowOneByOneNum + 1) + " of " + devices.size() + ")");

        if(!(devices.get(nowOneByOneNum) instanceof Panel)) {
            devices.get(nowOneByOneNum).sendReset(0, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    LogUtils.d("Jas", devices.get(nowOneByOneNum).getMac() + " 复位成功");
                    setNextDevice();
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    LogUtils.d("Jas", devices.get(nowOneByOneNum).getMac() + " 复位失败");
                    failDealDevices.add(devices.get(nowOneByOneNum));
                    setNextDevice();
                }

                private void setNextDevice() {
                    nowOneByOneNum++;
                    if (nowOneByOneNum < devices.size()) {
                        Intent intent = new Intent("progress_detail");
                        intent.putExtra("key_progress_detail",
                                String.format(BLEApplication.getInstance().getString(R.string.step), nowOneByOneNum + 1, devices.size()));
                        BroadCastManager.getInstance().sendBroadCast(intent);
                        LogUtils.d("Jas", "all (step " + (nowOneByOneNum + 1) + " of " + devices.size() + ")");
                        // Panels are removed with DELETE instead of a reset command.
                        if (devices.get(nowOneByOneNum) instanceof Panel) {
                            devices.get(nowOneByOneNum).DELETE(this,false);
                            return;
                        }

                        // Later devices check the link first; when it is open, sendReset(0) goes
                        // out with this same callback.
                        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {
                            devices.get(nowOneByOneNum).sendReset(0, this,false);
                        } else {//尝试重连
                            // Keeps the step callback, so the reset sent after reconnecting
                            // reports back into this same chain.
                            IMsgCallBack previousCallBack = this;

                            IMsgCallBack scanCallBack = new IMsgCallBack() {

                                @Override
                                public void onSuccess(int succode, String content, List<?> objects) {
                                    devices.get(nowOneByOneNum).sendReset(0,previousCallBack,false);
                                }

                                @Override
                                public void onFail(int failcode, String content, List<?> objects) {
                                    //单步失败
                                    LogUtils.d("Jas", devices.get(nowOneByOneNum).getMac() + " 复位失败");
                                    failDealDevices.add(devices.get(nowOneByOneNum));
                                    setNextDevice();
                                }
                            };


                            // The scan callback is registered under 35, so the reconnect reports
                            // into this batch. If the scan fails, the device is recorded as failed
                            // and the batch moves on.
                            OPGATTAdapter.getInstance().setTopCallBack(35, scanCallBack);

                            OPScanAdapter.getInstance().beginScanAndConnect(true, scanCallBack, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);


                        }
                    } else {//做最后的刷新
                        // After the last device all data is uploaded. finalCheck runs whether the
                        // upload succeeds or fails, so the upload result does not change the batch
                        // outcome.
                        BusinessManager.getInstance().updateAllDatas(new IHttpCallBack() {
                            @Override
                            public void onSuccess(JSONObject obj, String msg) {
                                finalCheck();
                            }
                            @Override
                            public void onFail(int code, String msg) {
                                finalCheck();
                            }
                        });
                    }
                }

                // Waits 500 ms, clears the target, then reports 200 with all devices or 901 with
                // the failed ones.
                private void finalCheck() {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (failDealDevices.size() == 0) {
                        LogUtils.d("Jas", "删除" + devices.size() + "个设备成功");
                        setCurrentTarget(-1);
                        if (callBack != null) {
                            callBack.onSuccess(200, null, devices);
                        }
                    } else {
                        LogUtils.d("Jas", failDealDevices.size() + "个设备删除失败");
                        setCurrentTarget(-1);
                        if (callBack != null) {
                            callBack.onFail(901, null, failDealDevices);
                        }
                    }
                }
            }, false);
        }else{
            // When the first device is a panel, the same chain as above runs, started with DELETE
            // instead of sendReset.
            devices.get(nowOneByOneNum).DELETE(new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    LogUtils.d("Jas", devices.get(nowOneByOneNum).getMac() + " 复位成功");
                    setNextDevice();
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    LogUtils.d("Jas", devices.get(nowOneByOneNum).getMac() + " 复位失败");
                    failDealDevices.add(devices.get(nowOneByOneNum));
                    setNextDevice();
                }

                private void setNextDevice() {
                    nowOneByOneNum++;
                    if (nowOneByOneNum < devices.size()) {
                        Intent intent = new Intent("progress_detail");
                        intent.putExtra("key_progress_detail",
                                String.format(BLEApplication.getInstance().getString(R.string.step), nowOneByOneNum + 1, devices.size()));
                        BroadCastManager.getInstance().sendBroadCast(intent);
                        LogUtils.d("Jas", "all (step " + (nowOneByOneNum + 1) + " of " + devices.size() + ")");
                        if (devices.get(nowOneByOneNum) instanceof Panel) {
                            devices.get(nowOneByOneNum).DELETE(this,false);
                            return;
                        }

                        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {
                            devices.get(nowOneByOneNum).sendReset(0, this,false);
                        } else {//尝试重连
                            IMsgCallBack previousCallBack = this;

                            IMsgCallBack scanCallBack = new IMsgCallBack() {

                                @Override
                                public void onSuccess(int succode, String content, List<?> objects) {
                                    devices.get(nowOneByOneNum).sendReset(0,previousCallBack,false);
                                }

                                @Override
                                public void onFail(int failcode, String content, List<?> objects) {
                                    //单步失败
                                    LogUtils.d("Jas", devices.get(nowOneByOneNum).getMac() + " 复位失败");
                                    failDealDevices.add(devices.get(nowOneByOneNum));
                                    setNextDevice();
                                }
                            };


                            OPGATTAdapter.getInstance().setTopCallBack(35, scanCallBack);

                            OPScanAdapter.getInstance().beginScanAndConnect(true, scanCallBack, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);


                        }
                    } else {//做最后的刷新
                        BusinessManager.getInstance().updateAllDatas(new IHttpCallBack() {
                            @Override
                            public void onSuccess(JSONObject obj, String msg) {
                                finalCheck();
                            }
                            @Override
                            public void onFail(int code, String msg) {
                                finalCheck();
                            }
                        });
                    }
                }

                private void finalCheck() {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (failDealDevices.size() == 0) {
                        LogUtils.d("Jas", "删除" + devices.size() + "个设备成功");
                        setCurrentTarget(-1);
                        if (callBack != null) {
                            callBack.onSuccess(200, null, devices);
                        }
                    } else {
                        LogUtils.d("Jas", failDealDevices.size() + "个设备删除失败");
                        setCurrentTarget(-1);
                        if (callBack != null) {
                            callBack.onFail(901, null, failDealDevices);
                        }
                    }
                }
            },false);
        }

    }

    /**
     * Refreshes the signal strength of known devices: stops any scan, drops the link and scans
     * with false as the first argument. The RSSI of each scan result is copied onto the list
     * device with the same MAC, compared case-insensitively, and stored. Each result object must
     * be a BridgeDevice.
     */
    public void refreshDevicesRssi(IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(36, callBack);

        netType = 1;

        BusinessManager.getInstance().setCurrentTarget(36);

        OPScanAdapter.getInstance().stopBlescan();

        OPGATTAdapter.getInstance().disConnect();
        OPScanAdapter.getInstance().beginScanAndConnect(false, new IMsgCallBack() {
            @Override
            public void onSuccess(int succode, String content, List<?> objects) {
                List<BaseControlDevice> bleList = DeviceManager.getInstance().getBleList(false);
                for(int i = 0; i< bleList.size();i++){
                    for(int j = 0;j<objects.size();j++){
                        BridgeDevice broad = (BridgeDevice) objects.get(j);
                        if(bleList.get(i).getMac().equalsIgnoreCase(broad.getMac())){
                            bleList.get(i).setRssi(broad.getRssi());
                            DeviceManager.getInstance().updateBleListItem(bleList.get(i));
                        }
                    }
                }
                callBack.onSuccess(200, null, null);
            }

            @Override
            public void onFail(int failcode, String content, List<?> objects) {
                callBack.onFail(failcode, content, objects);
            }
        },OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);


    }

    /**
     * 幕布电机控制
     * @param percent
     * @param device
     * @param callBack
     */
    public void curtainRunPercent(int percent, LightCurtainMotor device, IMsgCallBack callBack){
        // Moves a curtain motor to percent under target 37; sendRunPersent gets no reply callback.
        OPGATTAdapter.getInstance().setTopCallBack(37, callBack);

        netType = 1;

        BusinessManager.getInstance().setCurrentTarget(37);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if(OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }

        if(OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED){

            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    // Success is reported as soon as the command is issued with the scan's code.
                    // The device itself is given no callback, so the caller gets one result.
                    device.sendRunPersent(percent, null);
                    if(callBack != null) {
                        callBack.onSuccess(succode,content,objects);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    callBack.onFail(failcode, content, objects);
                }
            },OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);

        }else{
            device.sendRunPersent(percent, null);
            if(callBack != null) {
                callBack.onSuccess(200, null, null);
            }
        }
    }
    /**
     * Stops the motor, sharing target 37 with curtainRunPercent; success is reported once the
     * command is issued.
     */
    public void curtainStop(LightCurtainMotor device, IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(37, callBack);

        netType = 1;

        BusinessManager.getInstance().setCurrentTarget(37);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if(OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }

        if(OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED){

            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    device.sendMotorStop(null);
                    if(callBack != null) {
                        callBack.onSuccess(succode,content,objects);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    callBack.onFail(failcode, content, objects);
                }
            },OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);

        }else{
            device.sendMotorStop(null);
            if(callBack != null) {
                callBack.onSuccess(200, null, null);
            }
        }
    }

    /**
     * Sets a shutter motor's angle under target 38; success is reported once the command is
     * issued.
     */
    public void shutterAngle(int angle, LightCurtainMotorShutter device, IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(38, callBack);

        netType = 1;

        BusinessManager.getInstance().setCurrentTarget(38);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if(OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }

        if(OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED){

            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    device.sendShutterAngle(angle,null);
                    if(callBack != null) {
                        callBack.onSuccess(succode,content,objects);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    callBack.onFail(failcode, content, objects);
                }
            },OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);

        }else{
            device.sendShutterAngle(angle,null);
            if(callBack != null) {
                callBack.onSuccess(200, null, null);
            }
        }
    }

    /**
     * 拉力设置
     * @param force
     * @param device
     * @param callBack
     */
    public void curtainForce(int force, LightCurtainMotor device, IMsgCallBack callBack){
        // Sets a curtain motor's drag force under target 39; success is reported once the command
        // is issued.
        OPGATTAdapter.getInstance().setTopCallBack(39, callBack);

        netType = 1;

        BusinessManager.getInstance().setCurrentTarget(39);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if(OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }

        if(OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTED){

            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    device.sendDragForce(force,null);
                    if(callBack != null) {
                        callBack.onSuccess(succode,content,objects);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    callBack.onFail(failcode, content, objects);
                }
            },OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);

        }else{
            device.sendDragForce(force,null);
            if(callBack != null) {
                callBack.onSuccess(200, null, null);
            }
        }
    }

    /**
     * 批量窗帘马达调整百分比
     */
    public void curtainRunPercentOneByOne(final List<LightCurtainMotor> curtainMotors, final int runPersent, final IMsgCallBack callBack) {
        // Sends the run percent to each motor 500 ms apart, with a progress broadcast per motor,
        // then reports success. No per-motor result is checked.
        OPGATTAdapter.getInstance().setTopCallBack(40, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(40);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {
            for (int i = 0; i < curtainMotors.size(); i++) {
                curtainMotors.get(i).sendRunPersent(runPersent, null);
                Intent intent = new Intent("progress_detail");
                intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), i + 1, curtainMotors.size()));
                BroadCastManager.getInstance().sendBroadCast(intent);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (callBack != null) {
                callBack.onSuccess(200, null, null);
            }
        } else {
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    for (int i = 0; i < curtainMotors.size(); i++) {
                        curtainMotors.get(i).sendRunPersent(runPersent, null);
                        Intent intent = new Intent("progress_detail");
                        intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), i + 1, curtainMotors.size()));
                        BroadCastManager.getInstance().sendBroadCast(intent);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (callBack != null) {
                        callBack.onSuccess(succode, content, objects);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    if (callBack != null) {
                        callBack.onFail(failcode, content, objects);
                    }
                }
            }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
        }
    }

    /**
     * 批量shutter设置开启角度
     */
    public void curtainShutterAngleOneByOne(final List<LightCurtainMotorShutter> shutterMotors, final int shutterAngle, final IMsgCallBack callBack) {
        // Same batch pattern as curtainRunPercentOneByOne, for shutter angles under target 41.
        OPGATTAdapter.getInstance().setTopCallBack(41, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(41);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {
            for (int i = 0; i < shutterMotors.size(); i++) {
                shutterMotors.get(i).sendShutterAngle(shutterAngle, null);
                Intent intent = new Intent("progress_detail");
                intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), i + 1, shutterMotors.size()));
                BroadCastManager.getInstance().sendBroadCast(intent);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (callBack != null) {
                callBack.onSuccess(200, null, null);
            }
        } else {
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    for (int i = 0; i < shutterMotors.size(); i++) {
                        shutterMotors.get(i).sendShutterAngle(shutterAngle, null);
                        Intent intent = new Intent("progress_detail");
                        intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), i + 1, shutterMotors.size()));
                        BroadCastManager.getInstance().sendBroadCast(intent);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (callBack != null) {
                        callBack.onSuccess(succode, content, objects);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    if (callBack != null) {
                        callBack.onFail(failcode, content, objects);
                    }
                }
            }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
        }
    }

    /**
     * 发送打开关闭延迟切换功能
     */
    public void sendGradualChangeEnable(BaseControlDevice device, final boolean enable, final IMsgCallBack callBack) {
        // The device must implement IMethod_GradualChange, and the cast runs before any callback
        // is registered or state is set. The device's reply decides the result, and its failure
        // becomes 901.
        final IMethod_GradualChange gradualChange = (IMethod_GradualChange) device;
        OPGATTAdapter.getInstance().setTopCallBack(42, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(42);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {
            gradualChange.sendGradualChangeEnable(enable, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    callBack.onSuccess(succode, content, objects);
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    callBack.onFail(901, null, null);
                }
            });
        } else {
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    gradualChange.sendGradualChangeEnable(enable, new IMsgCallBack() {
                        @Override
                        public void onSuccess(int succode, String content, List<?> objects) {
                            callBack.onSuccess(succode, content, objects);
                        }

                        @Override
                        public void onFail(int failcode, String content, List<?> objects) {
                            callBack.onFail(901, null, null);
                        }
                    });
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    callBack.onFail(failcode, content, objects);
                }
            }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
        }
    }

    /**
     * 发送修改延迟调亮时间
     */
    public void sendGradualChangeTime(BaseControlDevice device, final int time, final IMsgCallBack callBack) {
        // Sends the gradual change time under target 41; a device failure becomes 901.
        final IMethod_GradualChange gradualChange = (IMethod_GradualChange) device;
        OPGATTAdapter.getInstance().setTopCallBack(41, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(41);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if (OPScanAdapter.getInstance().getScanState() == OPScanAdapter.STATE_SCAN_ING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTING) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {
            gradualChange.sendGradualChangeTime(time, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    callBack.onSuccess(succode, content, objects);
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    callBack.onFail(901, null, null);
                }
            });
        } else {
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    gradualChange.sendGradualChangeTime(time, new IMsgCallBack() {
                        @Override
                        public void onSuccess(int succode, String content, List<?> objects) {
                            callBack.onSuccess(succode, content, objects);
                        }

                        @Override
                        public void onFail(int failcode, String content, List<?> objects) {
                            callBack.onFail(901, null, null);
                        }
                    });
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    callBack.onFail(failcode, content, objects);
                }
            }, OPScanAdapter.TIME_SCAN, OPScanAdapter.NUM_MAX_NORMAL);
        }
    }

    /**
     * 批量修改灯具标签
     */
    public void listModifyLabel(List<BaseControlDevice> deviceList, String newLabel, String newLabelCode, String roomId, String planId, final IMsgCallBack callBack) {
        // Updates the label, label code, module room code and module plan code on each device,
        // refreshes its detail JSON and saves it. It then reloads the BLE list and, after that
        // succeeds, the areas with callBack, which receives the area reload result.
        for (int i = 0; i < deviceList.size(); i++) {
            deviceList.get(i).setLabel(newLabel);
            deviceList.get(i).setLabelCode(newLabelCode);
            deviceList.get(i).setModuleRoomCode(roomId);
            deviceList.get(i).setModulePlanCode(planId);
            BaseControlDevice deviceCopy = null;
            try {
                // The detail JSON is built from a clone, so clearing detailJson on deviceCopy does not
                // touch the stored device. Nulling deviceCopy's detailJson keeps the previous JSON from
                // nesting inside the new one.
                deviceCopy = (BaseControlDevice) deviceList.get(i).clone();
                if (deviceCopy.getRoom() != null) {
                    LogUtils.d("Jas", deviceCopy.getMac() + " room:" + deviceCopy.getRoom().getAreaName());
                    // The copy's room has its device list cleared before serialization, so the
                    // detail JSON does not carry the room's devices.
                    deviceCopy.getRoom().setDevices(null);
                }
                deviceCopy.setDetailJson(null);
                deviceList.get(i).setDetailJson(new Gson().toJson(deviceCopy));
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            // Saved even if cloning failed, in which case the detail JSON keeps its previous
            // value.
            DataBaseUtil.saveBleDevice(deviceList.get(i), true, null);
        }
        DeviceManager.getInstance().initBleList(new IMsgCallBack() {
            @Override
            public void onSuccess(int succode, String content, List<?> objects) {
                AreaManager.getInstance().init(callBack);
            }

            @Override
            public void onFail(int failcode, String content, List<?> objects) {

            }
        });
    }

    /**
     * False while the target is 2, 0, 7, 13, 24, 6, 20, 17, 35, 10 or 11: pairing, device refresh,
     * forgotten-device search, rule setting, batch or single join and quit, scene saving, batch
     * reset and both OTA targets. True otherwise, including -1. For example, addDelGroup sets 6,
     * so this stays false until the helper resets the target.
     */
    public boolean isAllowProcessData() {
        boolean isAllow = BusinessManager.getInstance().getCurrentTarget() != 2 &&
                BusinessManager.getInstance().getCurrentTarget() != 0 &&
                BusinessManager.getInstance().getCurrentTarget() != 7 &&
                BusinessManager.getInstance().getCurrentTarget() != 13 &&
                BusinessManager.getInstance().getCurrentTarget() != 24 &&
                BusinessManager.getInstance().getCurrentTarget() != 6 &&
                BusinessManager.getInstance().getCurrentTarget() != 20 &&
                BusinessManager.getInstance().getCurrentTarget() != 17 &&
                BusinessManager.getInstance().getCurrentTarget() != 35 &&
                BusinessManager.getInstance().getCurrentTarget() != 10 &&
                BusinessManager.getInstance().getCurrentTarget() != 11;
        return isAllow;
    }
}
