/*
 * Builds outgoing mesh packets and ties each one to a pending-transaction entry. Every public
 * sender takes a fresh transaction number, builds a timeout task for that number, registers the
 * callback and task in TransManger, and only then calls send. send fills a BLEProtocal header,
 * posts the timeout and hands the bytes to OPGATTAdapter. TL sends also copy their arguments into
 * static fields, which reSendTLMsg reuses to repeat the latest TL call.
 */
package com.ixvizo.sdk.util;

import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.device.BaseBLEDevice;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.BridgeDevice;
import com.ixvizo.sdk.manger.DeviceManager;
import com.ixvizo.sdk.manger.OPGATTAdapter;
import com.ixvizo.sdk.manger.TransManger;
import com.ixvizo.sdk.model.BLEProtocal;
import com.ixvizo.sdk.model.TransItem;

import java.util.List;

/**
 * 组包并发送 mesh 消息：11字节包头 + 参数，源地址为 APP(0)，源事务号为新分配的事务号。
 * 发送前在 TransManger 登记回调，并在 BLEApplication.TransHandler 上放超时任务；
 * 回复由 BLEReceiver 按事务号找到回调，超时则回调 onFail(901)。
 * 单播目标为设备短地址，广播和组播（含 TL）目标为 0xffff，组号写在包头 7-8 字节。
 */
public class FastPacketUtil {

    private static final String TAG = "FastPacket";

    /**
     * 最近一次 TL 消息，重连后用 reSendTLMsg 重发；devs 是调用者的列表，里面只剩还没回复的设备
     */
    private static boolean hasLastTL;
    private static int lastTLGpNo;
    private static List<BaseControlDevice> lastTLDevs;
    private static boolean lastTLLeRetry;
    private static short lastTLMsgType;
    private static byte[] lastTLParams;
    private static int lastTLTimeout;

    /**
     * 单播。dev 为 null 或不是 BaseControlDevice（如当前连接的 BridgeDevice）时目标地址为 0，即直连的设备
     */
    public static void FastData(BaseBLEDevice dev, short msgType, byte[] params, int timeout, IMsgCallBack callBack) {
        // Defaults to ADDR_APP; only a BaseControlDevice supplies a mesh short ID as the
        // destination.
        short destAdd = (short) BLEProtocal.ADDR_APP;
        if (dev instanceof BaseControlDevice) {
            destAdd = ((BaseControlDevice) dev).getShortID();
        }
        // The number is taken first so that the table entry and the timeout task share it.
        int trans = TransManger.GetTransNum();
        Runnable timeoutTask = timeoutTask(trans, callBack);
        // Registration comes before send so that an early reply can find its callback. The task
        // stored here is the instance the timeout later compares against.
        TransManger.AddItem(trans, callBack, dev, timeoutTask);
        send(destAdd, 0, trans, msgType, params, timeoutTask, normalTimeout(timeout));
    }

    /**
     * 广播给网内所有设备
     */
    public static void FastData_Broadcast(short msgType, byte[] params, int timeout, IMsgCallBack callBack) {
        int trans = TransManger.GetTransNum();
        Runnable timeoutTask = timeoutTask(trans, callBack);
        // No device is registered for a broadcast, so the entry holds only the callback and the
        // timeout task.
        TransManger.AddItem(trans, callBack, null, timeoutTask);
        send((short) BLEProtocal.ADDR_BROADCAST, 0, trans, msgType, params, timeoutTask, normalTimeout(timeout));
    }

    /**
     * 组播：组内设备执行，不回复
     */
    public static void fastDataGroup(int gpNo, short msgType, byte[] params, int timeout, IMsgCallBack callBack) {
        int trans = TransManger.GetTransNum();
        Runnable timeoutTask = timeoutTask(trans, callBack);
        TransManger.AddItem(trans, callBack, null, timeoutTask);
        send((short) BLEProtocal.ADDR_BROADCAST, gpNo, trans, msgType, params, timeoutTask, normalTimeout(timeout));
    }

    /**
     * TL 消息：组播（gpNo 为 0 时所有设备），设备从概要通道回复，回复的事务号在第10字节。
     * devs 为需要回复的设备（BLEReceiver 收到回复就从中删除，为空时成功），null 表示不等回复。
     * 等待时间不少于 timeout，按设备数加长（SP tl_back_*）
     */
    public static void fastDataForTL(BridgeDevice bridge, int gpNo, List<BaseControlDevice> devs, boolean leRetry,
                                     short msgType, byte[] params, int timeout, IMsgCallBack callBack) {
        // Recorded before sending, even when devs is null, so reSendTLMsg always repeats the
        // latest TL call.
        hasLastTL = true;
        lastTLGpNo = gpNo;
        // Stored by reference, not copied, so later changes to the caller's list carry into a
        // resend.
        lastTLDevs = devs;
        lastTLLeRetry = leRetry;
        lastTLMsgType = msgType;
        lastTLParams = params;
        lastTLTimeout = timeout;

        LogUtils.d(TAG, "TL消息 " + msgType + " 组号 " + gpNo + " 连接设备 " + (bridge == null ? null : bridge.getMac())
                + " 需回复设备数 " + (devs == null ? 0 : devs.size()));
        int trans = TransManger.GetTransNum();
        Runnable timeoutTask = timeoutTask(trans, callBack);
        // A TL entry carries the device list and leRetry instead of a single device, so completion
        // depends on that list rather than on one reply.
        TransManger.AddItemForTL(trans, callBack, devs, leRetry, timeoutTask);
        send((short) BLEProtocal.ADDR_BROADCAST, gpNo, trans, msgType, params, timeoutTask, tlTimeout(timeout, devs));
    }

    /**
     * 通过当前连接的设备重发最近一次 TL 消息，只等还没回复的设备
     */
    public static void reSendTLMsg(IMsgCallBack callBack) {
        // If no TL has been sent yet, the callback fails at once with FAIL_DATA_WRONG and nothing
        // is sent. A null callBack throws here.
        if (!hasLastTL) {
            LogUtils.d(TAG, "没有可重发的TL消息");
            callBack.onFail(IMsgCallBack.FAIL_DATA_WRONG, null, null);
            return;
        }
        // Uses whichever device is connected now. The bridge is only logged, so the packet matches
        // the original. This call also takes a new transaction number.
        fastDataForTL(DeviceManager.getInstance().getConnectDevice(), lastTLGpNo, lastTLDevs, lastTLLeRetry,
                lastTLMsgType, lastTLParams, lastTLTimeout, callBack);
    }

    private static void send(short destAdd, int gpNo, int trans, short msgType, byte[] params, Runnable timeoutTask, int waitTime) {
        // A new protocol object per call, so no header state is shared between sends.
        BLEProtocal protocal = new BLEProtocal();
        protocal.setSrcAdd((short) BLEProtocal.ADDR_APP);
        protocal.setDestAdd(destAdd);
        // Only the low byte of the transaction number goes out; for example, 300 is sent as 44.
        protocal.setSrcTrans((byte) trans);
        // The length is also one byte: null params give 0, and 256 bytes of params would be
        // written as 0.
        protocal.setMsglen((byte) (params == null ? 0 : params.length));
        // 0 for unicast and broadcast; group and TL senders pass their group number here, cast to
        // short.
        protocal.setGpNo((short) gpNo);
        protocal.setMsgType(msgType);
        protocal.setParameters(params);
        byte[] packet = protocal.getWholePacket();

        // 先放超时任务再发送，回复到达时 RemoveRunnable 才能取消它
        BLEApplication.TransHandler.postDelayed(timeoutTask, waitTime);
        LogUtils.d(TAG, "发送 事务号 " + trans + " 等待 " + waitTime + "ms: " + ByteUtil.byteToHexStringNoBlank(packet));
        // The timeout is already posted, so if no reply arrives in waitTime, the timeout task
        // reports failure whatever happens to this write.
        OPGATTAdapter.getInstance().gattData(packet);
    }

    /**
     * 超时：事务号下仍是本次的登记时删除并回调 901；已被回复删除或被新事务占用时不处理。
     * 只锁 TransManger.class（与 AddItem 相同），不嵌套 BLEReceiver.class
     */
    private static Runnable timeoutTask(final int trans, final IMsgCallBack callBack) {
        return new Runnable() {
            @Override
            public void run() {
                synchronized (TransManger.class) {
                    TransItem item = TransManger.TransArray.get(trans);
                    if (item == null || item.myRunnable != this) {
                        return;
                    }
                    TransManger.TransArray.remove(trans);
                }
                LogUtils.d(TAG, "事务超时: " + trans);
                // The callback runs after the synchronized block, so the lock is not held while
                // caller code runs. A null callback simply drops the failure.
                if (callBack != null) {
                    callBack.onFail(IMsgCallBack.FAIL_TIMEOUT, null, null);
                }
            }
        };
    }

    /**
     * A positive timeout is used as given; zero or a negative value falls back to the stored
     * normal_timeout_time, 3000 ms by default.
     */
    private static int normalTimeout(int timeout) {
        if (timeout > 0) {
            return timeout;
        }
        // The cast expects the stored value to be an Integer, like the default.
        return (int) SPUtils.get("normal_timeout_time", 3000);
    }

    /**
     * Worked example with default settings: 30 devices and timeout 0 give max(3000, 10000) = 10000
     * ms. A null or empty list uses only the normal timeout.
     */
    private static int tlTimeout(int timeout, List<BaseControlDevice> devs) {
        int wait = normalTimeout(timeout);
        if (devs == null || devs.isEmpty()) {
            return wait;
        }
        int num = devs.size();
        int back;
        // Bands are under 10, 10 to 49, 50 to 100 inclusive, and above 100. So 100 devices fall in
        // the third band and 101 in the fourth.
        if (num < 10) {
            back = (int) SPUtils.get("tl_back_less_10", 5000);
        } else if (num < 50) {
            back = (int) SPUtils.get("tl_back_10_to_50", 10000);
        } else if (num <= 100) {
            back = (int) SPUtils.get("tl_back_50_to_100", 10000);
        } else {
            back = (int) SPUtils.get("tl_back_more_100", 20000);
        }
        // The larger value wins, so the band never shortens a caller's longer timeout.
        return Math.max(wait, back);
    }
}
