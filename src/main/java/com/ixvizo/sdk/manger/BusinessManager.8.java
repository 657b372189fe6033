package com.ixvizo.sdk.manger;

import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.util.FastPacketUtil;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 类的介绍：业务管理
 * 主要为控制设备（灯），各种业务相关
 */
public class BusinessManager {

    private int netType;

    private String returnMsg;


	/*********************************************************Ota******************************************************/
    public void meshOta(IMsgCallBack callBack, boolean refreshBusinessCallBack) {
        // Starts a mesh OTA through the connected device, connecting first if needed. The callback
        // is registered with the GATT adapter only when refreshBusinessCallBack is set. Otherwise,
        // in the disconnected branch, the caller's callback is given straight to the scan.
        if (refreshBusinessCallBack)
            OPGATTAdapter.getInstance().setTopCallBack(10, callBack);

        // The business, net type and password are set before any branch, so they are in place
        // whether the device is already connected or a scan starts. The password comes from the
        // "newpwd" preference and is empty if none is stored.
        netType = 1;
        getInstance().setCurrentBusiness(9);
        getInstance().setPsd((String) SPUtils.get("newpwd", ""));

        //设置连接的mac地址，防止连接到其他ota中
        OPScanAdapter.getInstance().isConirmMac(true);
        // The scan is limited to the last connected device's MAC, so the upgrade connects to no
        // other device. A device must have been connected before this is called.
        OPScanAdapter.getInstance().setConfirmConnectMac(DeviceManager.getInstance().getLastConnectedDevice().getMac());

        //先判断是否扫描或者连接中
        if (OPScanAdapter.getInstance().getScanState() == 1) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }

        } else if (OPGATTAdapter.getInstance().getConnectState() == 0) {
            //正在连接中
            LogUtils.d("Jas", "meshOta: " + "OPGATTAdapter.STATE_CONNECTING");
            // A scan in progress and a connection in progress both refuse with 903 rather than
            // queueing the request.
            callBack.onFail(903, null, null);

        } else if (OPGATTAdapter.getInstance().getConnectState() == 1) {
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
                        // Any scan failure is reported as 903, with the scan's content and list
                        // passed along.
                        callBack.onFail(903, content, objets);
                    }
                }, 10000, 1);


            } else {
                // Without refreshBusinessCallBack no OTA call is made here. The caller's callback
                // goes straight to scan and connect, which is limited to 10000 ms.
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

        // The callback is registered under the current target rather than a fixed one.
        if (refreshBusinessBack)
            OPGATTAdapter.getInstance().setTopCallBack(BusinessManager.getInstance().getCurrentTarget(), callBack);

        netType = 1;
        getInstance().setCurrentBusiness(10);
        getInstance().setPsd((String) SPUtils.get("newpwd", ""));

        // The checks run in the same order as in meshOta: scanning, connecting, connected, and
        // otherwise scan and connect within 5000 ms.
        if (OPScanAdapter.getInstance().getScanState() == 1) {//先判断是否扫描或者连接中
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }

        } else if (OPGATTAdapter.getInstance().getConnectState() == 0) {
            //正在连接中
            callBack.onFail(903, null, null);

        } else if (OPGATTAdapter.getInstance().getConnectState() == 1) {//已经连接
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
                        // Unlike meshOta, this passes the scan's own failure code through.
                        callBack.onFail(failcode, content, objets);
                    }
                }, 5000, 3);

            } else {
                OPScanAdapter.getInstance().beginScanAndConnect(true, callBack, 5000, 3);

            }

        }

    }


	/*********************************************************room,device,ifttts相关操作******************************************************/

    /**
     * 清空所有房间和所有设备
     */
    public void clearAllDevice() {
        // Rooms, devices and both ifttt tables are deleted and the in-memory brief list is emptied
        // before areas and the BLE list are rebuilt, so the rebuild starts from an empty store. If
        // area init fails, the BLE list is not rebuilt.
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

        if (queryFirst) {

            // The outcome of the version query does not change the reply. On success or failure
            // the list is built from stored data and returned with 200.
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

                // This helper is shared by both query outcomes, so the list is built the same way
                // in each.
                private void returnOtaList() {
                    List<BaseControlDevice> otaList = new ArrayList<>();
                    List<BaseControlDevice> collectList = DeviceManager.getInstance().getBleList(false);

                    for (int i = 0; i < collectList.size(); i++) {
                        // A device is listed only when the cloud version for its class and SKU is
                        // strictly higher than its own. Example: cloud 5 and device 4 is listed,
                        // while both at 5 is not. No devices gives an empty list, still reported
                        // as success.
                        if (OTAMaganer.getInstance().getSkuCloudVersion(collectList.get(i).getProductClass(), collectList.get(i).getProductSku()) > collectList.get(i).getVersion()) {
                            otaList.add(collectList.get(i));
                        }
                    }

                    callBack.onSuccess(200, "success", otaList);
                }
            });
        } else {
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

        // Unlike the other operations, this does not check for a running scan. It only tells
        // connecting, connected and disconnected apart.
        OPGATTAdapter.getInstance().setTopCallBack(BusinessManager.getInstance().getCurrentTarget(), callBack);
        netType = 1;
        getInstance().setPsd((String) SPUtils.get("newpwd", ""));

        //先判断是否连接中
        if (OPGATTAdapter.getInstance().getConnectState() == 0) {
            //正在连接中
            callBack.onFail(903, null, null);

        } else if (OPGATTAdapter.getInstance().getConnectState() == 1) {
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
            }, 5000, 3);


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
        OPGATTAdapter.getInstance().setTopCallBack(BusinessManager.getInstance().getCurrentTarget(), callBack);
        netType = 1;
        getInstance().setPsd((String) SPUtils.get("newpwd", ""));

        //先判断是否扫描或者连接中
        if (OPScanAdapter.getInstance().getScanState() == 1) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }

        } else if (OPGATTAdapter.getInstance().getConnectState() == 0) {
            //正在连接中
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }

        } else if (OPGATTAdapter.getInstance().getConnectState() == 1) {
            //已经连接
            leopleControlDevice.sendIdentify(duration);
            // Success is reported as soon as the identify command is sent. No reply from the
            // device is awaited.
            callBack.onSuccess(200, null,null);


        } else {
            //断开连接

            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objets) {

                    // After reconnecting, the command is sent and the scan's success code and
                    // content are forwarded as the result.
                    leopleControlDevice.sendIdentify(duration);
                    callBack.onSuccess(succode, content,objets);
                }

                @Override
                public void onFail(int failcode, String content, List<?> objets) {
                    callBack.onFail(failcode, content,objets);
                }
            }, 5000, 3);

        }
    }

	/*********************************************************云端接口相关******************************************************/
    /***************************************************数据下载相关接口************************************************************/

    private ArrayList<Object> downloadProjectDataCallBacks = new ArrayList<>();
    /**
     * Each finished request, success or code 12, adds its tag to downloadProjectDataCallBacks: 1
     * devices, 2 rooms, 3 ifttts, 4 device ifttts, 5 managers. This list only gets the tags of
     * sets that came back with data, and managers never add here, so it holds at most four.
     */
    private ArrayList<Object> downloadProjectDataRealSuccesss = new ArrayList<>();
    /**
     * A tag is added here once the matching downloaded set has been processed. The second wait
     * compares this size with downloadProjectDataRealSuccesss.
     */
    private ArrayList<Object> dealdownloadProjectDataCallBacks = new ArrayList<>();
    /**
     * Stays true until the first failure other than code 12 has been reported. That report is the
     * only one the caller gets, and clearing the flag also ends the first wait loop.
     */
    private Boolean canDownLoadProjectDataCallBack;

    /**
     *
     * @param checkDownload 判断是否需要判断有需要下载的数据
     * @param callBack
     */
    public void downLoadProjectData(final boolean checkDownload, final IHttpCallBack callBack) {

        // The lists are fields, so each call starts by emptying what an earlier call left in them.
        downloadProjectDataCallBacks.clear();
        downloadProjectDataRealSuccesss.clear();
        dealdownloadProjectDataCallBacks.clear();

        canDownLoadProjectDataCallBack = true;

        returnMsg = null;

        final InterFaceManager roomInterface = new PublicManager().IDOWNLOAD_ALL_ROOMS(new IHttpCallBack() {
            @Override
            public void onSuccess(JSONObject result, String returnMsg) {

                    downloadProjectDataRealSuccesss.add(2);
                    LogUtils.d("Jas", "Room获取成功");
                    downloadProjectDataCallBacks.add(2);

            }

            @Override
            public void onFail(int code, String msg) {

                // Code 12 counts as finished without data. The request counts toward the five
                // completions but is not marked as a real success, so no room processing follows.
                if (code == 12) {
                    downloadProjectDataCallBacks.add(2);
                    LogUtils.d("Jas", "Room获取成功");
                } else {
                    // Only the first failing request reports to the caller. Later failures find
                    // the flag already cleared.
                    synchronized (canDownLoadProjectDataCallBack) {
                        if (canDownLoadProjectDataCallBack) {
                            callBack.onFail(code, msg);
                            canDownLoadProjectDataCallBack = false;
                        }
                    }
                }

            }

        },checkDownload);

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

        // Managers count toward the five completions but have no processing step, so they never
        // enter downloadProjectDataRealSuccesss.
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


        // This is checked right after the five requests are issued. If one has already failed, the
        // caller has had onFail and no waiting thread is started.
        if (canDownLoadProjectDataCallBack) {
            final long startTime = System.currentTimeMillis();
            new Thread(new Runnable() {
                @Override
                public void run() {

                    //等待5个下载回调，最多20秒
                    while ((downloadProjectDataCallBacks.size() < 5) && canDownLoadProjectDataCallBack) {
                        // The wait ends when all five requests have finished, when a failure has
                        // been reported, or 20 seconds after startTime.
                        if (System.currentTimeMillis() - startTime >= 20 * 1000) {
                            break;
                        }
                    }

                    // Once a failure has been reported nothing more is sent. On a timeout with
                    // fewer than five completions the caller gets code 11.
                    if (canDownLoadProjectDataCallBack) {
                        if (downloadProjectDataCallBacks.size() >= 5) {

                            LogUtils.d("Jas", "获取5个成功回调");


                            if (callBack != null) {

                                // With checkDownload, this only asks whether there is anything to
                                // download, and all four data sets must have come back with data.
                                // Example: rooms and devices return data and the other two return
                                // code 12. That gives five completions but two real successes, so
                                // the caller gets onFail(-1).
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

                                        // Here -1 means only that fewer than four sets returned
                                        // data. No request failed.
                                        callBack.onFail(-1,null);

                                    }


                                }else {
                                    //需要获取之后的处理

                                    if (downloadProjectDataRealSuccesss.contains(2)) {
                                        // A set is processed only if it came back with data. The
                                        // handle returned by its download call is reused for that.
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

                                    // This uses the same startTime, so download and processing
                                    // share one 20-second limit. Example: if the downloads took 15
                                    // seconds, processing has about 5 seconds left.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {

                                            //等待数据库处理回调，与下载共用20秒时限
                                            while ((dealdownloadProjectDataCallBacks.size() < downloadProjectDataRealSuccesss.size())) {

                                                if (System.currentTimeMillis() - startTime >= 20 * 1000) {

                                                    break;
                                                }
                                            }

                                            // A processing step that fails adds no tag, so the
                                            // count falls short and the caller gets code 11 once
                                            // time runs out. With zero real successes the loop
                                            // ends at once and the rebuild runs.
                                            if (dealdownloadProjectDataCallBacks.size() >= downloadProjectDataRealSuccesss.size()) {
                                                LogUtils.d("Jas", "获取" + downloadProjectDataRealSuccesss.size() + "个数据库处理回调");
                                                // Areas are rebuilt first, then the BLE device list,
                                                // both from the freshly written database, before
                                                // success is reported.
                                                AreaManager.getInstance().init(new IMsgCallBack() {
                                                    @Override
                                                    public void onSuccess(int succode, String content, List<?> objets) {

                                                        DeviceManager.getInstance().initBleList(new IMsgCallBack() {
                                                            @Override
                                                            public void onSuccess(int succode, String content, List<?> objets) {
                                                                // This flag is stored only after download,
                                                                // processing and both rebuilds have succeeded.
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
                                                    callBack.onFail(11, null);
                                                }
                                            }
                                        }
                                    }).start();
                                }

                            }

                        } else {
                            if (callBack != null) {
                                callBack.onFail(11, null);
                            }
                        }

                    }


                }
            }).start();

        }
    }



}
