/*
 * Holds the Bluetooth LE service, characteristic and descriptor UUIDs the SDK refers to, each
 * parsed once into a static constant when the class loads. They fall into a 6e4000xx service with
 * two data characteristics, the 00010203 point-to-point service and characteristic, a 000015xx OTA
 * service and data characteristic, and entries written in the Bluetooth base UUID form.
 */
package com.ixvizo.sdk.macro;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.UUID;

/**
 * 特征值UUID-目前是通用的
 * <p/>
 * 服务uuid  00010203-0405-0607-0809-0a0b0c0d1910
 * 特征值    00010203-0405-0607-0809-0a0b0c0d1911
 * <p/>
 * mesh ota的 数据传输uuid 00001532-1212-efde-1523-785feabcd123
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLEUUID {

    //通用的透传的服务uuid
    public static final UUID MESH_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");

    //通用的ota点对点通讯服务uuid
    public static final UUID BRIEF_SERVICE_UUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1910");

    //通用的设备上传（给手机发） 数据uuid
    public static final UUID NOTIFY_DATA_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");

    //通用的手机给设备发数据uuid 根据这个字段来区分是哪边发下来的数据
    public static final UUID SEND_DATA_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    //通用的 ota 通信uuid 点对点
    public static final UUID BRIEF_SCAN_UUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1911");

    //通用的ota走 mesh 通讯的service  uuid
    public static final UUID OTA_SERVICE_UUID = UUID.fromString("00001530-1212-EFDE-1523-785FEABCD123");

    //通用的 mesh ota的 uuid
    public static final UUID OTA_DATA_UUID = UUID.fromString("00001532-1212-EFDE-1523-785FEABCD123");

    /**
     * Both LIGHT_DEMO constants are the 16-bit short UUIDs 0xFFE0 and 0xFFE1 placed in the
     * Bluetooth base UUID.
     */
    public static final UUID LIGHT_DEMO_SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");

    public static final UUID LIGHT_DEMO_CHARA_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    /**
     * 0x180A is the standard Device Information service, which holds the firmware revision
     * characteristic below.
     */
    public static final UUID DEVICE_INFO_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * 设备信息服务中的固件版本特征值
     */
    public static final UUID FIRMWARE_REVISION_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    /**
     * 特征值的客户端配置描述符
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
