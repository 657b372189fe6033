/*
 * Connects a Robolectric-shadowed GATT whose callback queues each written value, and plants it in
 * OPGATTAdapter's static field. It then drives device and bridge commands, pulls their frames off
 * the queue, unframes them, and checks the fields at the BLEProtocal positions. Hand-built replies
 * are pushed into BLEReceiver, and results reach a second queue through the shared callback. The
 * main looper is idled by hand to reach or pass the timeout.
 */
package com.ixvizo.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.BridgeDevice;
import com.ixvizo.sdk.macro.BLEUUID;
import com.ixvizo.sdk.manger.BLEReceiver;
import com.ixvizo.sdk.manger.OPGATTAdapter;
import com.ixvizo.sdk.model.BLEProtocal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Commands built by FastPacketUtil reach the GATT write characteristic with the head BLEProtocal
 * describes, and a reply carrying their transaction number (or the timeout) reaches the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BLEApplication.class)
public class FastPacketUtilTest {

    /**
     * Filled on the GATT callback and drained by the test thread, hence blocking queues read with
     * timed polls.
     */
    private final BlockingQueue<byte[]> written = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    /**
     * Records only the kind of result and its code, such as success 200, so tests compare plain
     * strings.
     */
    private final IMsgCallBack callBack = new IMsgCallBack() {
        @Override
        public void onSuccess(int opcode, String status, List<?> datas) {
            results.add("success " + opcode);
        }

        @Override
        public void onFail(int opcode_fail, String status_fail, List<?> datasFail) {
            results.add("fail " + opcode_fail);
        }
    };

    @Before
    public void setUp() {
        BluetoothGatt gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF")
                .connectGatt(RuntimeEnvironment.getApplication(), false, new BluetoothGattCallback() {
                    @Override
                    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                        // The copy keeps the frame as it was written, even if the characteristic's
                        // value array changes later.
                        written.add(c.getValue().clone());
                    }
                });
        // The mesh, brief and OTA services are offered with their characteristics so that
        // discoverServices can expose them.
        shadowOf(gatt).addDiscoverableService(service(BLEUUID.MESH_SERVICE_UUID, BLEUUID.SEND_DATA_UUID, BLEUUID.NOTIFY_DATA_UUID));
        shadowOf(gatt).addDiscoverableService(service(BLEUUID.BRIEF_SERVICE_UUID, BLEUUID.BRIEF_SCAN_UUID));
        shadowOf(gatt).addDiscoverableService(service(BLEUUID.OTA_SERVICE_UUID, BLEUUID.OTA_DATA_UUID));
        gatt.discoverServices();
        // Command writes go through OPGATTAdapter's static gatt, so setting it routes them into
        // this test's callback.
        ReflectionHelpers.setStaticField(OPGATTAdapter.class, "mBluetoothGatt", gatt);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(OPGATTAdapter.class, "mBluetoothGatt", null);
    }

    private static BluetoothGattService service(java.util.UUID uuid, java.util.UUID... chars) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (java.util.UUID c : chars) {
            // Every characteristic gets the same write-without-response and notify properties,
            // whichever service it belongs to.
            service.addCharacteristic(new BluetoothGattCharacteristic(c,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        return service;
    }

    /** The one frame gattData writes for a packet of up to 17 bytes, unframed by BLEPacketUtil. */
    private byte[] nextPacket() throws InterruptedException {
        // Waits up to five seconds and then fails with a message, rather than hanging, when
        // nothing was written.
        byte[] frame = written.poll(5, TimeUnit.SECONDS);
        assertNotNull("nothing written to the GATT characteristic", frame);
        assertEquals(0x00, frame[0]);
        return BLEPacketUtil.readData(frame);
    }

    private String nextResult() throws InterruptedException {
        // Returns null after five seconds, so the assertion that follows fails instead of
        // blocking.
        return results.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void unicastCommandIsAnsweredThroughItsTransaction() throws Exception {
        BaseControlDevice light = new BaseControlDevice();
        light.setShortID((short) 5);
        light.sendAddGroup(0x1234, 0, callBack);

        byte[] packet = nextPacket();
        assertEquals(BLEProtocal.ADDR_APP, ByteUtil.byteToShort(packet, BLEProtocal.POS_SRC_ADDR));
        assertEquals(5, ByteUtil.byteToShort(packet, BLEProtocal.POS_DST_ADDR));
        // The length of 2 covers the two-byte group 0x1234 carried in the parameters.
        assertEquals(2, packet[BLEProtocal.POS_MSG_LENGTH]);
        assertEquals(771, ByteUtil.byteToShort(packet, BLEProtocal.POS_MSG_TYPE));
        assertEquals(0x1234, ByteUtil.byteToShort(packet, BLEProtocal.POS_PARAMETERS));
        byte trans = packet[BLEProtocal.POS_SRC_TRANS_NO];
        // The transaction number must fall within 2 to 61 inclusive, and the reply below echoes
        // it.
        assertTrue(trans >= 2 && trans <= 61);

        // reply 0x0304 from short id 5 with the request's transaction in byte 5, status 0
        BLEProtocal reply = new BLEProtocal();
        reply.setSrcAdd((short) 5);
        reply.setMsglen((byte) 1);
        reply.setMsgType((short) 0x0304);
        reply.setParameters(new byte[]{0});
        byte[] answer = reply.getWholePacket();
        // Putting the request's number in the reply is what ties this answer to the waiting
        // callback.
        answer[BLEProtocal.POS_DST_TRANS_NO] = trans;
        BLEReceiver.getInstance().ProcessBLEPacket(answer);
        assertEquals("success 200", nextResult());

        // the timeout was cancelled by the reply
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Once the reply is handled, four seconds of main-looper time bring no second result, so
        // the timeout never fired.
        assertEquals(null, results.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void unansweredCommandFailsWithTimeout() throws Exception {
        BaseControlDevice light = new BaseControlDevice();
        light.setShortID((short) 9);
        light.sendAddGroup(0x1234, 0, callBack);
        nextPacket();

        // At 2900 ms no failure has come; 200 ms more, 3100 ms in all, brings FAIL_TIMEOUT, so the
        // timeout lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, results.poll(200, TimeUnit.MILLISECONDS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("fail " + IMsgCallBack.FAIL_TIMEOUT, nextResult());
    }

    @Test
    public void tlCommandSucceedsWhenEveryDeviceAcks() throws Exception {
        List<BaseControlDevice> devices = new ArrayList<>();
        for (int id = 3; id <= 4; id++) {
            BaseControlDevice d = new BaseControlDevice();
            d.setShortID((short) id);
            devices.add(d);
        }
        // The command goes to group 0x4100 with 0x4101 as its parameter, and devices 3 and 4 must
        // both acknowledge it.
        new BridgeDevice().allGroupJoinGroup(devices, 0x4100, 0, 0x4101, callBack);

        byte[] packet = nextPacket();
        // Masking reads the signed short as its 0 to 65535 value before comparing it with the
        // broadcast address.
        assertEquals(BLEProtocal.ADDR_BROADCAST, ByteUtil.byteToShort(packet, BLEProtocal.POS_DST_ADDR) & 0xffff);
        assertEquals(0x4100, ByteUtil.byteToShort(packet, BLEProtocal.POS_GP_NO));
        assertEquals(771, ByteUtil.byteToShort(packet, BLEProtocal.POS_MSG_TYPE));
        assertArrayEquals(ByteUtil.shortToByte((short) 0x4101), new byte[]{packet[11], packet[12]});
        byte trans = packet[BLEProtocal.POS_SRC_TRANS_NO];

        // TL acks on the brief channel: [7]=0xEB, [10]=transaction, [11]=sub-type, [12]=short id, [13]=status
        for (int id = 3; id <= 4; id++) {
            // A zeroed 20-byte buffer with only the TL fields set, so the status byte stays 0.
            byte[] ack = new byte[20];
            ack[BLEProtocal.POS_TL_TLCOMMAND] = (byte) 0xEB;
            ack[BLEProtocal.POS_TL_TRANS_NO] = trans;
            ack[BLEProtocal.POS_TL_MSGTYPE] = 1;
            ack[BLEProtocal.POS_TL_SHORT_ID] = (byte) id;
            BLEReceiver.getInstance().processBriefScanPacket(ack);
            if (id == 3) {
                // After device 3 alone no result arrives, since device 4 has not yet acknowledged.
                assertEquals(null, results.poll(100, TimeUnit.MILLISECONDS));
            }
        }
        assertEquals("success 200", nextResult());
        // Acknowledged devices are taken out of the list the caller passed in, which leaves it
        // empty.
        assertTrue(devices.isEmpty());
    }
}
