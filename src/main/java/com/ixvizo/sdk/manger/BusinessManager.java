package com.ixvizo.sdk.manger;

import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.model.Ifttt;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SKUUtil;
import com.ixvizo.sdk.util.SPUtils;
import com.ixvizo.sdk.vo.AddQuitGroupParm;
import com.ixvizo.sdk.vo.SaveSceneParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds the business state accessors and the entry points that scan, connect
 * and run device-wide actions such as on/off, search, version query and
 * factory restore.
 */
public class BusinessManager {
    private static BusinessManager businessManager;

    /**
     * Password constants. The entry points below do not use them; they read the password from the
     * "newpwd" preference instead.
     */
    public static final String PSD_INNOVATION = "acef";
    public static String PSD_DEFAULT = "0G4V";//默认新密码

    //网络相关
    public static final int TYPE_NET_OLD = 0;
    public static final int TYPE_NET_NEW = 1;
    /**
     * 0 表示之前的网络
     * 1 表示新网络
     */
    private int netType;

    private String psd;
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
     * Counters and lists for panel, sensor, IFTTT and one-by-one operations. They stay at their
     * defaults until other code sets them.
     */
    private int currentPanelNum = 0;//初始化绑定传感器默认0 当前面板的个数
    private int currentButtonNo = 0;//当前面板的按钮
    private int currentPanelButtonNum;

    private int curSetIftttDeviceNum = 0;//当前设置Ifttt的设备数
    private int curDelIftttDeviceNum = 0;//当前删除Ifttt的设备数
    private Ifttt curDeviceIfttt;//单个设备的Ifttt设置数据。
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

    private static final int TARGET_CURTAIN_RUN_PERCENT = 37;//百分比控制窗帘

    private static final int TARGET_SHUTTER_ANGLE = 38;//CCFL角度控制
    private static final int TARGET_CURTAIN_FORCE = 39;//力量等级
    private static final int TARGET_CURTAIN_PERCENT_ONE_BY_ONE = 40;//百分比控制窗帘逐台控制

    private static final int TARGET_SET_GRADUAL_TIME = 41;//设置渐变时间

    private static final int TARGET_SHUTTER_ANGLE_ONE_BY_ONE = 41;//逐台设置CCFL角度

    private static final int TARGET_SET_GRADUAL_CHANGE_ENABLE = 42;//设置渐变

    public static final int TARGET_COMMAND_DIRECTLY = 12;//直接操作设备


    /**
     * 当前等待回复的目标
     */
    private int currentTarget;//等待回复的目标


    private int currentSensorEventNum;//当前需要配置事件传感器的数量
    private int sensorJoinQuitRoomFailTimes;//传感器加入退出房间的失败次数
    private int panelJoinQuitRoomFailTimes;//智能面板加入房间的失败次数
    private int lightJoinQuitGroupRetryTimes;//灯加入退出房间的失败次数

    private int delIftttFailTimes;//删除Ifttt失败次数
    private int setIftttFailTImes;//设置Ifttt失败次数
    private int nowOneByOneNum;//现在进行单控逐台操作的设备数
    private int singleRetryDeviceNum;//重试的设备数量
    private ArrayList<BaseControlDevice> singleRetrySuccessList = new ArrayList<>();

    private ArrayList<BaseControlDevice> failDealDevices;//失败的设备
    private int curUpdateCallBackHashCode;
    private Boolean canDownloadBasicDatasCallBack;//能够下载基本数据的回调
    private Boolean canUpdateAllDatasCallBack;//能够下载所有数据的回调
    private Boolean canDownLoadProjectDataCallBack;//能够下载所有数据包括工程基本数据的回调

    /**
     * Callback queues for the project and basic data downloads and the upload. Each starts empty
     * and holds arbitrary callback objects.
     */
    private ArrayList<Object> downloadProjectDataCallBacks = new ArrayList<>();
    private ArrayList<Object> downloadProjectDataRealSuccesss = new ArrayList<>();
    private ArrayList<Object> dealdownloadProjectDataCallBacks = new ArrayList<>();
    private ArrayList<Object> downloadBasicDataCallBacks = new ArrayList<>();
    private ArrayList<Object> uploadProjectDataCallBacks = new ArrayList<>();

    private AddQuitGroupParm lastAddDelGroupParm = new AddQuitGroupParm();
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
     * Lazily creates the single shared instance. The second null check inside the lock stops two
     * threads from each building one.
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

    /**
     * Logs every change of the current business before storing it.
     */
    public void setCurrentBusiness(int currentBusiness) {
        LogUtils.d("Kel", "121 当前业务 " + currentBusiness);
        this.currentBusiness = currentBusiness;
    }

    public int getCurrentTarget() {
        return currentTarget;
    }

    public void setCurrentTarget(int currentTarget) {
        this.currentTarget = currentTarget;
    }


    /**
     * Requests the cloud version once per distinct product class and SKU pair among the BLE list.
     * For example, five devices where two share both class and SKU give four requests, all
     * reporting to the same callBack.
     */
    public void getAllSkuVersions(IHttpCallBack callBack) {
        List<BaseControlDevice> devices = new ArrayList<>();//去除相同的sku
        List<BaseControlDevice> tempDevices = DeviceManager.getInstance().getBleList(false);
        for (int i = 0; i < tempDevices.size(); i++) {
            boolean add = true;
            // Linear scan of the pairs kept so far. The first device seen for a pair is the one
            // kept.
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
            // Pauses 60 ms after each request, so the calling thread is held for about 60 ms per
            // distinct pair (four pairs block it for about 240 ms).
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the firmware for the class and SKU, then starts the single-device OTA. The
     * callback is registered under whatever target is current, not a fixed one, so the caller must
     * set the target first.
     */
    public void getFireWare(String mac, short cls, short sku, IMsgCallBack callBack) {//所有的回调为ota的回调
        String firmAdress = OTAMaganer.getInstance().getSkuFirmAddress(cls, sku);
        String firmSaveDir = SKUUtil.getStringClassSKu(cls, sku);
        OPGATTAdapter.getInstance().setTopCallBack(BusinessManager.getInstance().getCurrentTarget(), callBack);
        setCurrentBusiness(BUSINESS_OTA_DOWNLOAD_FIREWARE);
        LogUtils.d("Kel", "开始下载固件 回调=" + callBack.hashCode());
        new InterFaceManager().downloadOtaFirm(firmAdress, firmSaveDir, new IHttpCallBack() {
            @Override
            public void onSuccess(JSONObject json, String msg) {
                // The OTA is started before the local version is set to the cloud version, so the
                // local version counts as current only after a successful download.
                getInstance().otaSingleDevice(mac, cls, sku, callBack);
                OTAMaganer.getInstance().setSkuLocalVersion(cls, sku, OTAMaganer.getInstance().getSkuCloudVersion(cls, sku));
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // Any download failure reaches the caller as code 914, and the HTTP error code and
                // message are dropped.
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
        OPGATTAdapter.getInstance().setTopCallBack(TARGET_ALL_MESH_ON_OFF, callBack);
        setCurrentTarget(TARGET_ALL_MESH_ON_OFF);
        setNetType(TYPE_NET_NEW);
        getInstance().setPsd((String) SPUtils.get("newpwd", ""));

        // Scan state 1 rejects the call with 903 before the connect state is looked at.
        if (OPScanAdapter.getInstance().getScanState() == 1) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }

        // Connect state 0 fails at once, 1 acts on the connected device, and any other value scans
        // and connects first.
        if (OPGATTAdapter.getInstance().getConnectState() == 0) {//断开状态直接返回失败
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else if (OPGATTAdapter.getInstance().getConnectState() == 1) {//已经连接成功的状态
            if (DeviceManager.getInstance().getConnectDevice() != null) {//当前设备如果存在就执行全网开关
                // Success is reported as soon as the command is issued. No reply from the mesh is
                // awaited here.
                DeviceManager.getInstance().getConnectDevice().allMeshOnOff(on);
                if (callBack != null) {
                    callBack.onSuccess(200, null, null);
                }
            } else {
                callBack.onFail(903, null, null);
            }
        } else {//否则就扫描并且进行连接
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
            }, 5000, 3);
        }
    }

    /**
     * 找回丢失的设备
     *
     * @param callBack 结果回调
     */
    public void findforgetDevice(final IMsgCallBack callBack) {
        OPGATTAdapter.getInstance().setTopCallBack(TARGET_REFRESH_DEVICES, callBack);
        netType = TYPE_NET_NEW;
        getInstance().setCurrentTarget(TARGET_REFRESH_DEVICES);
        getInstance().setPsd((String) SPUtils.get("newpwd", ""));

        if (OPScanAdapter.getInstance().getScanState() == 1) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }

        if (OPGATTAdapter.getInstance().getConnectState() == 0) {//断开状态直接返回失败
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else if (OPGATTAdapter.getInstance().getConnectState() == 1) {//已经连接成功的状态
            if (DeviceManager.getInstance().getConnectDevice() != null) {//当前设备如果存在就执行简略查询
                DeviceManager.getInstance().getConnectDevice().briefSearch(null);
                try {
                    // Blocks the calling thread for 20 seconds while brief search replies come in.
                    // Success is reported only if no other call has changed the current target in
                    // the meantime. Otherwise the caller gets no result from this branch.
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
            // Sets the GATT connect-state type to 2 and disconnects before scanning, so the scan
            // starts from a disconnected link.
            OPGATTAdapter.getInstance().setGattConnectStateType(2);
            OPGATTAdapter.getInstance().disConnect();
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int successCode, String msg, List<?> obj) {
                    if (DeviceManager.getInstance().getConnectDevice() != null) {
                        // After connecting, only the search is started. Completion is left to the
                        // callback registered under TARGET_REFRESH_DEVICES.
                        DeviceManager.getInstance().getConnectDevice().briefSearch(null);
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
            }, 5000, 3);
        }
    }

    /**
     * 组播查询设备版本
     *
     * @param cls
     * @param sku
     */
    public void queryDevicesVersion(final short cls, final short sku, final boolean leRetry, final IMsgCallBack callBack) {
        LogUtils.d("Kel", "开始组播查询设备版本: cls = " + cls + " sku = " + sku);
        OPGATTAdapter.getInstance().setTopCallBack(TARGET_QUERY_VERSION, callBack);
        netType = TYPE_NET_NEW;///查询版本默认使用新的网络地址
        getInstance().setCurrentTarget(TARGET_QUERY_VERSION);
        getInstance().setPsd((String) SPUtils.get("newpwd", ""));

        if (OPScanAdapter.getInstance().getScanState() == 1) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }


        if (OPGATTAdapter.getInstance().getConnectState() == 0) {//断开状态直接返回失败
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else if (OPGATTAdapter.getInstance().getConnectState() == 1) {//已经连接成功的状态
            // The brief list is reset and refilled before the quick detail search, so the search
            // covers only the selected devices.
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
                // In this branch the retry flag is always true. leRetry is used only after a fresh
                // scan and connect.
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
                            callBack.onSuccess(200, content, obj);
                        }
                    }
                });
            } else {
                callBack.onFail(903, null, null);
            }
        } else {//否则就扫描并且进行连接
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
            }, 5000, 3);
        }
    }

    /**
     * 恢复出厂设置任务
     *
     * @param callBack 恢复出厂回调
     */
    public void restoreDeviceAll(final IMsgCallBack callBack) {
        OPGATTAdapter.getInstance().setTopCallBack(TARGET_RESTORE, callBack);
        netType = TYPE_NET_NEW;
        getInstance().setCurrentTarget(TARGET_RESTORE);
        getInstance().setPsd((String) SPUtils.get("newpwd", ""));

        if (OPScanAdapter.getInstance().getScanState() == 1) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }

        if (OPGATTAdapter.getInstance().getConnectState() == 0) {//断开状态直接返回失败
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else if (OPGATTAdapter.getInstance().getConnectState() == 1) {//已经连接成功的状态
            // Local records are deleted before the restore is confirmed, so they are gone even if
            // the later steps never complete.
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
                            // either fails, the restore is not sent and callBack is never called.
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
        } else {
            OPGATTAdapter.getInstance().setGattConnectStateType(2);
            OPGATTAdapter.getInstance().disConnect();
            // Same sequence as the connected branch, but it runs only once the scan and login
            // succeed. A scan failure is forwarded unchanged and leaves the local data untouched.
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int successCode, String msg, List<?> obj) {
                    LogUtils.d("Kel", "扫描后登录成功，开始设备复位");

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
            }, 5000, 3);
        }
    }

}
