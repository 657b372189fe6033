/*
 * STAND-IN FOR THE BLE MESH DEVICES - not part of the app.
 *
 * The radio and GATT side of a small mesh of MeshNodes, on Robolectric's Bluetooth shadows:
 * - a radio thread hands every powered node's advert to the app's LE scan callbacks about every
 *   100 ms, with the node's RSSI;
 * - each node's BluetoothDevice gets a GATT connection interceptor: the new BluetoothGatt offers
 *   the mesh, brief-search, OTA and device-information services, and reports the connection a
 *   moment after connectGatt (or a reconnect on a dropped link) returned, and its services only
 *   while the link is up;
 * - the app's writes to the mesh write characteristic are put back together from their frames and
 *   handed, as packets, to the nodes they address: the connected node (address 0), one short id,
 *   or every node of the connected node's network (same password) for the broadcast address,
 *   narrowed to a group when the packet names one; a group message also reaches every node of the
 *   network whose rules it may trigger (a scene key pressed);
 * - the nodes' replies reach the app from one "binder" thread, a little later and in order:
 *   regular replies framed on the write characteristic, TL reports on the brief characteristic,
 *   state reports on the notify characteristic. After answering a GATT break (0x0666) the node
 *   drops the link.
 * - firmware upgrade: the packets written to the OTA characteristic go to the connected node
 *   (MeshNode checks and assembles them), whose 0x00AC report follows the end packet; as on a
 *   phone, the app hears of each OTA write a moment later, from the binder thread. A mesh upgrade
 *   (0x02F0) passes the connected node's last image to every node of its network, then the node
 *   reports the progress.
 *
 * Use: MeshStandIn.install() once the app (and its BluetoothAdapter) exists, power(kind...) the
 * nodes, read a node's state from the MeshNode; reset() after a test.
 */
package com.ixvizo.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.macro.BLEUUID;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class MeshStandIn {

    private static final long ADVERT_INTERVAL_MS = 100;
    private static final long CONNECT_DELAY_MS = 100;
    private static final long REPLY_DELAY_MS = 20;
    /** Commands that go out as TL group messages when sent to the broadcast address */
    private static final List<Integer> TL_TYPES = Arrays.asList(0x0201, 0x0225, 0x0303, 0x0305, 0x0309, 0x0233);

    private static final List<MeshNode> nodes = new CopyOnWriteArrayList<>();
    private static ScheduledExecutorService binder;
    private static Thread radio;
    private static volatile Link link;
    private static int nextAddress = 1;

    private MeshStandIn() {
    }

    /** Switches the app's Bluetooth adapter on and starts the radio; calling it again does no harm. */
    public static synchronized void install() {
        shadowOf(adapter()).setEnabled(true);
        if (binder == null) {
            binder = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "mesh-binder");
                t.setDaemon(true);
                return t;
            });
        }
        if (radio == null || !radio.isAlive()) {
            radio = new Thread(MeshStandIn::radioLoop, "mesh-radio");
            radio.setDaemon(true);
            radio.start();
        }
    }

    /** Powers a factory-new node of each kind given (pairing window open, factory password). */
    public static synchronized List<MeshNode> power(MeshNode.Kind... kinds) {
        List<MeshNode> powered = new ArrayList<>();
        for (MeshNode.Kind kind : kinds) {
            MeshNode node = new MeshNode(kind, String.format("D4:4F:A0:00:%02X:%02X", nextAddress >> 8, nextAddress & 0xff));
            nextAddress++;
            nodes.add(node);
            powered.add(node);
        }
        return powered;
    }

    /** Powers one factory-new node. */
    public static MeshNode power(MeshNode.Kind kind) {
        return power(new MeshNode.Kind[]{kind}).get(0);
    }

    /** Switches a node off: it no longer advertises or answers, and its link (if any) drops. */
    public static void unpower(MeshNode node) {
        nodes.remove(node);
        Link l = link;
        if (l != null && l.node == node) {
            binder.execute(() -> drop(l));
        }
    }

    /** Switches an unpowered node on again, with the state it kept. */
    public static void powerAgain(MeshNode node) {
        if (!nodes.contains(node)) {
            nodes.add(node);
        }
    }

    public static List<MeshNode> nodes() {
        return new ArrayList<>(nodes);
    }

    /** The node the app is connected to, or null */
    public static MeshNode connectedNode() {
        Link l = link;
        return l == null ? null : l.node;
    }

    /** Switches every node off and forgets them; the radio and binder threads stay for the next test. */
    public static synchronized void reset() {
        nodes.clear();
        link = null;
        nextAddress = 1;
    }

    private static BluetoothAdapter adapter() {
        return BLEApplication.BLEadapter != null ? BLEApplication.BLEadapter : BluetoothAdapter.getDefaultAdapter();
    }

    // ---- radio ----

    private static void radioLoop() {
        while (true) {
            try {
                Thread.sleep(ADVERT_INTERVAL_MS);
                BluetoothAdapter adapter = adapter();
                if (adapter == null || nodes.isEmpty() || !adapter.isEnabled()) {
                    continue;
                }
                List<BluetoothAdapter.LeScanCallback> listeners = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
                for (MeshNode node : nodes) {
                    BluetoothDevice device = adapter.getRemoteDevice(node.address);
                    shadowOf(device).setGattConnectionInterceptor(gatt -> connected(node, gatt));
                    for (BluetoothAdapter.LeScanCallback listener : listeners) {
                        listener.onLeScan(device, node.getRssi(), node.advert());
                    }
                }
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                // the app's scanner or the adapter changed under us (a test ended): next round
            }
        }
    }

    // ---- GATT ----

    /** One GATT link from the app to a node */
    private static final class Link {
        final MeshNode node;
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final ByteArrayOutputStream frames = new ByteArrayOutputStream();
        int declaredLength;
        int frameCount;

        Link(MeshNode node, BluetoothGatt gatt, BluetoothGattCallback app) {
            this.node = node;
            this.gatt = gatt;
            this.app = app;
        }
    }

    private static void connected(MeshNode node, BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        Link l = new Link(node, gatt, shadow.getGattCallback());
        shadow.addDiscoverableService(service(BLEUUID.MESH_SERVICE_UUID, BLEUUID.SEND_DATA_UUID, BLEUUID.NOTIFY_DATA_UUID));
        shadow.addDiscoverableService(service(BLEUUID.BRIEF_SERVICE_UUID, BLEUUID.BRIEF_SCAN_UUID));
        shadow.addDiscoverableService(service(BLEUUID.OTA_SERVICE_UUID, BLEUUID.OTA_DATA_UUID));
        BluetoothGattService info = new BluetoothGattService(BLEUUID.DEVICE_INFO_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic revision = new BluetoothGattCharacteristic(BLEUUID.FIRMWARE_REVISION_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        revision.setValue(node.firmwareRevision());
        info.addCharacteristic(revision);
        shadow.addDiscoverableService(info);
        shadow.setRssi(node.getRssi());
        shadow.setGattCallback(new Forwarder(l));
        reportConnection(l);
    }

    /** A moment later, if the node is still in reach and the app has not closed the gatt, the link is up. */
    private static void reportConnection(Link l) {
        binder.schedule(() -> {
            if (nodes.contains(l.node) && !shadowOf(l.gatt).isClosed()) {
                link = l;
                shadowOf(l.gatt).notifyConnection(l.node.address);
            }
        }, CONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private static BluetoothGattService service(UUID uuid, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : characteristics) {
            service.addCharacteristic(new BluetoothGattCharacteristic(c,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        return service;
    }

    /** Sits between the shadow and the app's callback: sees each write, passes everything on. */
    private static final class Forwarder extends BluetoothGattCallback {
        private final Link l;

        Forwarder(Link l) {
            this.l = l;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && link != l) {
                // gatt.connect() on a link that dropped: the shadow reports it at once; a phone
                // reports it a moment after connect() returned, once the node is in reach
                ReflectionHelpers.setField(shadowOf(gatt), "isConnected", false);
                reportConnection(l);
                return;
            }
            if (newState == BluetoothProfile.STATE_DISCONNECTED && link == l) {
                link = null;
            }
            l.app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // the shadow reports services on a link that is down too; a phone reports none
            if (link == l) {
                l.app.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            byte[] value = ch.getValue() == null ? null : ch.getValue().clone();
            if (value != null && BLEUUID.OTA_DATA_UUID.equals(ch.getUuid())) {
                byte[] ack = l.node.otaPacket(value);
                binder.execute(() -> l.app.onCharacteristicWrite(gatt, ch, status));
                if (ack != null) {
                    binder.schedule(() -> {
                        for (byte[] frame : frames(ack)) {
                            if (link == l) {
                                notifyApp(l, BLEUUID.SEND_DATA_UUID, frame);
                            }
                        }
                    }, REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
                }
                return;
            }
            if (value != null && BLEUUID.SEND_DATA_UUID.equals(ch.getUuid())) {
                written(l, value);
            }
            l.app.onCharacteristicWrite(gatt, ch, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            l.app.onCharacteristicRead(gatt, ch, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
            l.app.onCharacteristicChanged(gatt, ch);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            l.app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            l.app.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            l.app.onMtuChanged(gatt, mtu, status);
        }
    }

    /**
     * One frame written by the app: [0x00][length 2][payload] alone, or a first [0x80][length 2]
     * [17 bytes], middles [0xA0|i][19 bytes] and a last [0xC0|i][rest]; the length counts the
     * frames, the payload and the two length bytes.
     */
    private static void written(Link l, byte[] frame) {
        byte[] packet = null;
        synchronized (l) {
            int head = frame[0] & 0xff;
            if ((head & 0x80) == 0) {
                int length = MeshNode.le16(frame, 1) - 3;
                packet = Arrays.copyOfRange(frame, 3, 3 + Math.max(0, Math.min(length, frame.length - 3)));
            } else if (head >> 5 == 4) {
                l.frames.reset();
                l.declaredLength = MeshNode.le16(frame, 1);
                l.frameCount = 1;
                l.frames.write(frame, 3, frame.length - 3);
            } else {
                l.frameCount++;
                l.frames.write(frame, 1, frame.length - 1);
                if (head >> 5 == 6) {
                    byte[] all = l.frames.toByteArray();
                    packet = Arrays.copyOf(all, Math.min(all.length, l.declaredLength - l.frameCount - 2));
                }
            }
        }
        if (packet != null && packet.length >= 11) {
            final byte[] p = packet;
            binder.schedule(() -> deliver(l, p), REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    /** Hands one packet to the nodes it addresses and sends back what they answer. */
    private static void deliver(Link l, byte[] p) {
        try {
            if (link != l) {
                return;
            }
            int dst = MeshNode.le16(p, 2);
            int trans = p[4] & 0xff;
            int gp = MeshNode.le16(p, 7);
            int type = MeshNode.le16(p, 9);
            byte[] params = Arrays.copyOfRange(p, 11, Math.min(p.length, 11 + (p[6] & 0xff)));
            boolean tl = dst == 0xFFFF && TL_TYPES.contains(type);

            List<MeshNode> targets = new ArrayList<>();
            for (MeshNode n : nodes) {
                boolean inNetwork = n.getPassword().equals(l.node.getPassword());
                if (dst == 0 ? n == l.node
                        : dst == 0xFFFF ? inNetwork && (gp == 0 || n.getGroups().contains(gp))
                        : inNetwork && n.getShortId() == dst) {
                    targets.add(n);
                }
            }
            for (MeshNode n : nodes) {
                if (dst == 0xFFFF && gp != 0 && n.getPassword().equals(l.node.getPassword())) {
                    n.trigger(gp, type, params);
                }
            }
            List<MeshNode.Out> out = new ArrayList<>();
            if (type == 0x02F0 && dst == 0 && l.node.meshImage() != null) {
                for (MeshNode n : nodes) {
                    if (n.getPassword().equals(l.node.getPassword())) {
                        n.install(l.node.meshImage());
                    }
                }
            }
            for (MeshNode n : targets) {
                out.addAll(n.take(type, params, trans, tl, dst != 0xFFFF || n == l.node));
            }
            for (MeshNode.Out o : out) {
                if (link != l) {
                    return;
                }
                if (o.channel == MeshNode.REGULAR) {
                    for (byte[] frame : frames(o.bytes)) {
                        notifyApp(l, BLEUUID.SEND_DATA_UUID, frame);
                    }
                } else {
                    notifyApp(l, o.channel == MeshNode.TL ? BLEUUID.BRIEF_SCAN_UUID : BLEUUID.NOTIFY_DATA_UUID, o.bytes);
                }
            }
            if (type == 0x0666 && dst == 0) {
                binder.schedule(() -> drop(l), 50, TimeUnit.MILLISECONDS);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static void notifyApp(Link l, UUID uuid, byte[] value) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        ch.setValue(value);
        l.app.onCharacteristicChanged(l.gatt, ch);
    }

    /** The node ends the link: the shadow no longer counts it connected, then the app hears of it. */
    private static void drop(Link l) {
        if (link != l) {
            return;
        }
        link = null;
        ReflectionHelpers.setField(shadowOf(l.gatt), "isConnected", false);
        l.app.onConnectionStateChange(l.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** Frames a reply the way the app's reader expects (see written()). */
    private static List<byte[]> frames(byte[] packet) {
        List<byte[]> frames = new ArrayList<>();
        int n = packet.length;
        if (n <= 17) {
            byte[] f = new byte[20];
            MeshNode.le16(f, 1, n + 3);
            System.arraycopy(packet, 0, f, 3, n);
            frames.add(f);
            return frames;
        }
        int count = (n - 18) / 19 + 2;
        byte[] first = new byte[20];
        first[0] = (byte) 0x80;
        MeshNode.le16(first, 1, count + n + 2);
        System.arraycopy(packet, 0, first, 3, 17);
        frames.add(first);
        int at = 17;
        for (int i = 1; i < count; i++) {
            int size = i == count - 1 ? n - at : 19;
            byte[] f = new byte[size + 1];
            f[0] = (byte) ((i == count - 1 ? 0xC0 : 0xA0) | i);
            System.arraycopy(packet, at, f, 1, size);
            at += size;
            frames.add(f);
        }
        return frames;
    }
}
