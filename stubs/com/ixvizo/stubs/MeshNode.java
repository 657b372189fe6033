/*
 * STAND-IN FOR THE BLE MESH DEVICES - not part of the app.
 *
 * One node of the mesh: its state, its advertisement and its answer to each command the app sends,
 * worked out from the command and that state. MeshStandIn carries the radio and the GATT link and
 * hands each node the commands addressed to it. Multi-byte fields are in ByteUtil's order (low
 * byte first), as the app reads and writes them. Only what the app's jobs read is modelled.
 *
 * Firmware: a node takes an image over the OTA characteristic packet by packet ([index 2][data]
 * [CRC-16/MODBUS 2], then a data-less packet that ends it), checks each index and CRC, and reads
 * the image's header (bytes 0-3 "IXFW", then class, SKU and version, 16 bit each) - the firmware
 * files of the cloud stand-in. An image of its own class/SKU becomes its version; the node keeps
 * the last good image to pass on to the nodes of that class/SKU when asked for a mesh upgrade.
 */
package com.ixvizo.stubs;

import java.util.ArrayList;
import java.util.List;

public class MeshNode {

    /** The kinds of node the app handles, with a class/SKU pair that DeviceFactory maps to each. */
    public enum Kind {
        /** LightCTControlBox: on/off, brightness and colour temperature */
        CCT_LIGHT(0x0016, 0x0508),
        /** PanelEuScene4Keys */
        PANEL(0x0200, 0x0307),
        /** SensorMotionDaylight: presence and daylight */
        MOTION_SENSOR(0x0200, 0x0201),
        /** SensorDaylightCO2: daylight, temperature, humidity, CO2 */
        DAYLIGHT_SENSOR(0x0300, 0x0304),
        /** LightOnlySwitchCommercialSwitch */
        RELAY(0x0010, 0x0505),
        /** LightCurtainMotorOpenClose: position in percent */
        CURTAIN(0x0021, 0x0001),
        /** LightBleDownTown: a plain dimmable light that reports its lamp's health */
        DOWN_LIGHT(0x0016, 0x0501),
        /** LightCurtainMotorShutter: position in percent and slat angle */
        SHUTTER(0x0021, 0x0002),
        /** PanelEuScene2Keys, PanelEuScene6Keys, PanelEuScene (8 keys) */
        PANEL_2(0x0200, 0x0306),
        PANEL_6(0x0200, 0x0308),
        PANEL_8(0x0200, 0x0301),
        /** SensorMotionDaylightMicrowave, SensorMotionDaylightTOF: delay and sensitivity as smart parameters */
        MICROWAVE_SENSOR(0x0300, 0x0302),
        TOF_SENSOR(0x0300, 0x0303),
        /** SensorDaylightPM25: daylight, temperature, humidity, PM2.5 */
        PM25_SENSOR(0x0300, 0x0301);

        public final short cls;
        public final short sku;

        Kind(int cls, int sku) {
            this.cls = (short) cls;
            this.sku = (short) sku;
        }
    }

    public static final String FACTORY_PASSWORD = "0G4V";
    /** Pair status in the advert: 0 pairing window open, 1 in a network, 2 window closed */
    public static final int PAIR_WINDOW = 0, PAIR_IN_NETWORK = 1, PAIR_CLOSED = 2;
    public static final int MIN_CCT = 2700, MAX_CCT = 6500;

    /** Where a reply goes: framed on the write characteristic, raw on the brief one, raw notify */
    static final int REGULAR = 0, TL = 1, NOTIFY = 2;

    static final class Out {
        final int channel;
        final byte[] bytes;

        Out(int channel, byte[] bytes) {
            this.channel = channel;
            this.bytes = bytes;
        }
    }

    public final Kind kind;
    /** "AA:BB:CC:DD:EE:FF", as BluetoothAdapter.getRemoteDevice takes it */
    public final String address;
    final byte[] mac = new byte[6];

    private int rssi = -50;
    private int version = 0x1000;
    private int pairStatus = PAIR_WINDOW;
    private String password = FACTORY_PASSWORD;
    private int shortId;
    private final List<Integer> groups = new ArrayList<>();
    private final List<byte[]> rules = new ArrayList<>();
    private boolean on;
    private int level = 100;
    private int cct = 4000;
    private int percent;
    private int identifyCount;
    private int scene;
    private boolean peopleIn;
    private int lux = 320;
    private int temperatureTenths = 215;
    private int humidity = 45;
    private int co2 = 600;
    private final java.io.ByteArrayOutputStream otaImage = new java.io.ByteArrayOutputStream();
    private int otaNext;
    private boolean otaBroken;
    private byte[] meshImage;
    private int voc = 1;
    private int pm25 = 20;
    /** Relay meter: power in tenths of a watt, energy in tenths of a kWh */
    private int powerTenths;
    private int energyTenths;
    /** Lamp/relay/motor health in the high nibble of the state byte (0x10 fault, 0x20 end of life...) */
    private int health;
    private boolean travelSet = true;
    private int angle;
    private int stopCount;
    /** Motion sensor: work mode and hold time in seconds (0x0503, 0x0620) */
    private int pirMode;
    private int pirDelay = 900;
    /** Smart parameters (0x0398/0x039A) by key */
    private final java.util.Map<Integer, Integer> params = new java.util.HashMap<>();

    MeshNode(Kind kind, String address) {
        this.kind = kind;
        this.address = address;
        switch (kind) {
            case CURTAIN:
            case SHUTTER:
                params.put(0x80, 1); // pulling force: medium
                break;
            case CCT_LIGHT:
                params.put(0x80, 0); // fade off
                params.put(0x81, 1000); // fade time, ms
                break;
            case MICROWAVE_SENSOR:
                params.put(0x02, 5); // sensitivity
                params.put(0x03, 900); // hold time, s
                break;
            case TOF_SENSOR:
                params.put(0x02, 5);
                params.put(0x03, 60);
                break;
            case DAYLIGHT_SENSOR:
            case PM25_SENSOR:
                for (int key = 1; key <= 6; key++) {
                    params.put(key, 2); // report rules: medium
                }
                break;
            default:
                break;
        }
        String[] parts = address.split(":");
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
    }

    // ---- state, for tests and helpers ----

    /** The MAC as the app stores it: upper case, no colons */
    public String getMac() {
        return address.replace(":", "");
    }

    public synchronized String getPassword() {
        return password;
    }

    public synchronized int getPairStatus() {
        return pairStatus;
    }

    public synchronized int getShortId() {
        return shortId;
    }

    public synchronized List<Integer> getGroups() {
        return new ArrayList<>(groups);
    }

    /** The rules written to the node (0x0227), as it keeps them */
    public synchronized List<Rule> getRules() {
        List<Rule> out = new ArrayList<>();
        for (byte[] r : rules) {
            out.add(new Rule(r));
        }
        return out;
    }

    public synchronized boolean isOn() {
        return on;
    }

    public synchronized int getLevel() {
        return level;
    }

    public synchronized int getCct() {
        return cct;
    }

    public synchronized int getPercent() {
        return percent;
    }

    /** How many identify (blink) commands the node has received */
    public synchronized int getIdentifyCount() {
        return identifyCount;
    }

    /** The scene the node was last told to recall (0: none) */
    public synchronized int getScene() {
        return scene;
    }

    public synchronized int getAngle() {
        return angle;
    }

    /** How many stop commands the motor has received */
    public synchronized int getStopCount() {
        return stopCount;
    }

    public synchronized int getPirMode() {
        return pirMode;
    }

    public synchronized int getPirDelay() {
        return pirDelay;
    }

    /** A smart parameter as the node keeps it, or -1 */
    public synchronized int getParam(int key) {
        Integer v = params.get(key);
        return v == null ? -1 : v;
    }

    public synchronized MeshNode setParam(int key, int value) {
        params.put(key, value);
        return this;
    }

    public synchronized int getVersion() {
        return version;
    }

    public synchronized int getRssi() {
        return rssi;
    }

    public synchronized MeshNode setRssi(int rssi) {
        this.rssi = rssi;
        return this;
    }

    public synchronized MeshNode setVersion(int version) {
        this.version = version;
        return this;
    }

    /** Closes (PAIR_CLOSED) or opens (PAIR_WINDOW) a factory node's pairing window */
    public synchronized MeshNode setPairStatus(int pairStatus) {
        this.pairStatus = pairStatus;
        return this;
    }

    public synchronized MeshNode setReadings(boolean peopleIn, int lux, int temperatureTenths, int humidity, int co2) {
        this.peopleIn = peopleIn;
        this.lux = lux;
        this.temperatureTenths = temperatureTenths;
        this.humidity = humidity;
        this.co2 = co2;
        return this;
    }

    public synchronized MeshNode setAir(int voc, int pm25) {
        this.voc = voc;
        this.pm25 = pm25;
        return this;
    }

    public synchronized MeshNode setMeter(int powerTenths, int energyTenths) {
        this.powerTenths = powerTenths;
        this.energyTenths = energyTenths;
        return this;
    }

    public synchronized MeshNode setHealth(int health) {
        this.health = health;
        return this;
    }

    /** Where a motor stands, as if moved by its own keys */
    public synchronized MeshNode setPosition(int percent, int angle) {
        this.percent = percent;
        this.angle = angle;
        return this;
    }

    /** A motor whose travel limits were never set up answers but does not move */
    public synchronized MeshNode setTravelSet(boolean travelSet) {
        this.travelSet = travelSet;
        return this;
    }

    /** Puts the node in a network as provisioning would leave it (password, short id, status 1) */
    public synchronized MeshNode joinNetwork(String password, int shortId) {
        this.password = password;
        this.shortId = shortId;
        this.pairStatus = PAIR_IN_NETWORK;
        return this;
    }

    /** Puts the node in a group, as an earlier add-to-area would have (setup of a project) */
    public synchronized MeshNode joinGroup(int group) {
        if (!groups.contains(group)) {
            groups.add(group);
        }
        return this;
    }

    /**
     * The firmware-revision characteristic: byte 11 '1' says the node takes each OTA packet as
     * soon as the last write completed (no pacing).
     */
    byte[] firmwareRevision() {
        return "IXMSH-FW-OT1".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    /**
     * One packet written to the OTA characteristic. Returns the 0x00AC report once the data-less
     * end packet came ([0] all packets in order with good CRCs and an image with a header), else null.
     */
    synchronized byte[] otaPacket(byte[] p) {
        int index = le16(p, 0);
        if (p.length > 4 && index == 0) {
            otaImage.reset();
            otaNext = 0;
            otaBroken = false;
        }
        otaBroken |= p.length < 4 || index != otaNext || crc16(p) != le16(p, p.length - 2);
        if (p.length > 4) {
            otaImage.write(p, 2, p.length - 4);
            otaNext++;
            return null;
        }
        byte[] image = otaImage.toByteArray();
        boolean good = !otaBroken && image.length >= 10 && "IXFW".equals(ascii(image, 4));
        otaImage.reset();
        otaNext = 0;
        if (good) {
            meshImage = image;
            install(image);
        }
        return report(0x00AC, new byte[]{(byte) (good ? 0 : 1)});
    }

    /** The last good image this node took, or null */
    synchronized byte[] meshImage() {
        return meshImage;
    }

    /** Runs the image if it is made for this node's class/SKU. */
    synchronized void install(byte[] image) {
        if ((short) le16(image, 4) == kind.cls && (short) le16(image, 6) == kind.sku) {
            version = le16(image, 8);
        }
    }

    private static int crc16(byte[] p) {
        int crc = 0xFFFF;
        for (int i = 0; i < p.length - 2; i++) {
            crc ^= p[i] & 0xff;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }

    // ---- radio ----

    /**
     * The 31-byte advert: flags, a 5-byte name, then manufacturer data with the company id, the
     * mesh node mark, the MAC, the pair status, 4 spare bytes, class and SKU.
     */
    synchronized byte[] advert() {
        byte[] a = new byte[31];
        int i = 0;
        a[i++] = 2; a[i++] = 0x01; a[i++] = 0x06;
        a[i++] = 6; a[i++] = 0x09;
        byte[] name = "IXMSH".getBytes();
        System.arraycopy(name, 0, a, i, 5);
        i += 5;
        a[i++] = 20; a[i++] = (byte) 0xFF;
        a[i++] = 0x39; a[i++] = 0x05;
        a[i++] = (byte) 0xA9; a[i++] = (byte) 0xE5;
        System.arraycopy(mac, 0, a, i, 6);
        i += 6;
        a[i++] = (byte) pairStatus;
        i += 4;
        le16(a, i, kind.cls);
        le16(a, i + 2, kind.sku);
        return a;
    }

    // ---- commands ----

    /**
     * Carries out one command addressed to this node and returns its replies.
     *
     * @param tl      the command came as a TL (brief-channel) group message
     * @param replies whether this node answers a non-TL command (the addressed node of a unicast,
     *                the connected node of a broadcast that has a reply)
     */
    synchronized List<Out> take(int type, byte[] p, int trans, boolean tl, boolean replies) {
        List<Out> out = new ArrayList<>();
        switch (type) {
            case 0x02E0: // login
                reply(out, replies, type, trans, password.equals(ascii(p, 4)) ? 0 : 1);
                break;
            case 0x0201: // brief search
                if (pairStatus != PAIR_CLOSED) {
                    byte[] t = tlFrame(0xE1, trans, 0);
                    System.arraycopy(mac, 0, t, 13, 6);
                    out.add(new Out(TL, t));
                }
                break;
            case 0x0223: // set short id: [id][MAC bytes 1..5]
                if (p.length >= 6 && pairStatus != PAIR_CLOSED) {
                    boolean mine = true;
                    for (int i = 0; i < 5; i++) {
                        mine &= p[1 + i] == mac[1 + i];
                    }
                    if (mine) {
                        shortId = p[0] & 0xff;
                    }
                }
                break;
            case 0x0221: // new mesh password
                if (pairStatus != PAIR_CLOSED && shortId != 0) {
                    password = ascii(p, 4);
                    pairStatus = PAIR_IN_NETWORK;
                }
                break;
            case 0x0666: // GATT break: answers, then MeshStandIn drops the link
                reply(out, replies, type, trans, 0);
                break;
            case 0x0225: // detail
                if (tl) {
                    byte[] t = tlFrame(0xEB, trans, 0x42);
                    le16(t, 13, kind.cls);
                    le16(t, 15, kind.sku);
                    le16(t, 17, version);
                    out.add(new Out(TL, t));
                } else {
                    byte[] d = new byte[6];
                    le16(d, 0, kind.cls);
                    le16(d, 2, kind.sku);
                    le16(d, 4, version);
                    reply(out, replies, type, trans, d);
                }
                break;
            case 0x0303: // add group
            case 0x0305: // leave group
                Integer g = le16(p, 0);
                if (type == 0x0303 && !groups.contains(g)) {
                    groups.add(g);
                } else if (type == 0x0305) {
                    groups.remove(g);
                }
                ack(out, tl, replies, type, trans, type == 0x0303 ? 1 : 2);
                break;
            case 0x0309: // save scene
                ack(out, tl, replies, type, trans, 3);
                break;
            case 0x0233: // delete rule [rule instance 4]
                removeRule(le32(p, 0));
                ack(out, tl, replies, type, trans, 4);
                break;
            case 0x0227: // set rule [enable][rule instance 4][...]: replaces the rule of that instance
                removeRule(le32(p, 1));
                rules.add(p.clone());
                reply(out, replies, type, trans, 0);
                break;
            case 0x022D: // enable / disable rule: [rule id 4][1 / 0]
                for (byte[] r : rules) {
                    if (p.length >= 5 && le32(r, 1) == le32(p, 0)) {
                        r[0] = p[4];
                    }
                }
                break;
            case 0x0207: // reset: type 0 (or none) back to factory, type 1 forget groups and rules
                if (p.length > 0 && p[0] == 1) {
                    groups.clear();
                    rules.clear();
                } else {
                    factoryReset();
                }
                reply(out, replies, type, trans, 0);
                break;
            case 0x039A: // set smart parameters: [key][value][4-byte version, if the app sends one]...
                for (int i = 0; i < p.length; ) {
                    int key = p[i] & 0xff;
                    int size = paramSize(key);
                    if (i + 1 + size > p.length) {
                        break;
                    }
                    params.put(key, size == 2 ? le16(p, i + 1) : p[i + 1] & 0xff);
                    i += 1 + size + (p.length - i - 1 - size >= 4 ? 4 : 0);
                }
                reply(out, replies, type, trans, 0);
                break;
            case 0x0398: // read smart parameters: [0] then [key][value][4-byte version] per key asked
                java.io.ByteArrayOutputStream values = new java.io.ByteArrayOutputStream();
                values.write(0);
                for (byte k : p) {
                    int key = k & 0xff;
                    int v = getParam(key);
                    values.write(key);
                    values.write(v);
                    if (paramSize(key) == 2) {
                        values.write(v >> 8);
                    }
                    if (kind != Kind.CCT_LIGHT || version >= 4250) { // older CCT boxes send no version
                        values.write(new byte[]{-1, -1, -1, -1}, 0, 4);
                    }
                }
                reply(out, replies, type, trans, values.toByteArray());
                break;
            case 0x0503: // PIR mode and hold time: [mode][delay 2]
                pirMode = p[0] & 0xff;
                pirDelay = le16(p, 1);
                reply(out, replies, type, trans, 0);
                break;
            case 0x0620: // read PIR mode and hold time
                reply(out, replies, type, trans, new byte[]{(byte) pirMode, (byte) pirDelay, (byte) (pirDelay >> 8)});
                break;
            case 0x0320: // set-reset
            case 0x0205: // rename
            case 0x020D: // reboot
            case 0x0505: // LDR
            case 0x030B: // delete scene
                reply(out, replies, type, trans, 0);
                break;
            case 0x0311: // on/off
                on = p.length > 0 && p[0] != 0;
                break;
            case 0x0313: // brightness
                level = p[0] & 0xff;
                on = level > 0;
                break;
            case 0x0315: // brightness step: [0 up / 1 down][steps][step ms 2][size 2]
                level = clamp(level + step(p), 0, 255);
                on = level > 0;
                break;
            case 0x031B: // colour temperature
                cct = le16(p, 0);
                break;
            case 0x0388: // colour temperature step
                cct = clamp(cct + step(p), MIN_CCT, MAX_CCT);
                break;
            case 0x0362: // curtain position; a motor reports each change of its state
            case 0x03E6: // stop
            case 0x03E8: // slat angle
                if (type == 0x03E6) {
                    stopCount++;
                } else if (travelSet && type == 0x0362) {
                    percent = p[0] & 0xff;
                } else if (travelSet) {
                    angle = p[0] & 0xff;
                }
                out.add(new Out(NOTIFY, notifyFrame()));
                break;
            case 0x030D: // recall a scene: its number, low byte first
                scene = p.length >= 2 ? le16(p, 0) : p.length == 1 ? p[0] & 0xff : 0;
                break;
            case 0x0370: // identify: the node blinks
                identifyCount++;
                break;
            case 0x0601: // report your state
                out.add(new Out(NOTIFY, notifyFrame()));
                if (shortId == 0) {
                    break;
                }
                if (kind == Kind.DAYLIGHT_SENSOR || kind == Kind.PM25_SENSOR) {
                    out.add(new Out(REGULAR, report(0x0509, new byte[]{(byte) lux, (byte) (lux >> 8)})));
                }
                if (kind == Kind.DAYLIGHT_SENSOR) {
                    out.add(new Out(REGULAR, report(0x053B, new byte[]{(byte) co2, (byte) (co2 >> 8)})));
                    out.add(new Out(REGULAR, report(0x0539, new byte[]{(byte) voc})));
                } else if (kind == Kind.PM25_SENSOR) {
                    out.add(new Out(REGULAR, report(0x0537, new byte[]{(byte) pm25, (byte) (pm25 >> 8)})));
                } else if (kind == Kind.MOTION_SENSOR) {
                    out.add(new Out(REGULAR, report(0x0515, new byte[]{(byte) temperatureTenths, (byte) (temperatureTenths >> 8)})));
                    out.add(new Out(REGULAR, report(0x0517, new byte[]{(byte) humidity})));
                } else if (kind == Kind.RELAY) {
                    byte[] e = new byte[4];
                    le16(e, 0, energyTenths);
                    le16(e, 2, energyTenths >> 16);
                    out.add(new Out(REGULAR, report(0x051D, e)));
                }
                break;
            case 0x02F0: // mesh upgrade: MeshStandIn has passed the image on; the progress reports
                if (meshImage != null) {
                    for (int percent = 0; percent <= 100; percent += 10) {
                        out.add(new Out(TL, tlFrame(0xC8, 4, percent)));
                    }
                }
                break;
            default: // 0x0610 stop mesh and what no job reads: nothing to do
                break;
        }
        return out;
    }

    /**
     * A group message that may trigger the node's rules (a scene button pressed: its group, message
     * type and parameter): each enabled rule it matches sets the light to the rule's brightness,
     * the byte a brightness command (0x0313) carries.
     */
    synchronized void trigger(int gp, int type, byte[] p) {
        for (byte[] r : rules) {
            Rule rule = new Rule(r);
            if (rule.enabled && rule.group == gp && rule.msgId == type && rule.para == le32(p, 0)) {
                level = rule.bright;
                on = level > 0;
            }
        }
    }

    private void removeRule(int instance) {
        for (int i = rules.size() - 1; i >= 0; i--) {
            if (le32(rules.get(i), 1) == instance) {
                rules.remove(i);
            }
        }
    }

    /**
     * A rule as the app lays it out (Ifttt.saveToByteMsg and its subclasses): enable, rule id,
     * template, then for a motion rule (template 0x11) the do-id, the trigger's group, message type
     * and parameter, the sensors' groups, delay, level, colour temperature and what is done when
     * nobody is there; for a daylight rule (0x12) the sensors' groups, threshold and mode.
     */
    public static final class Rule {
        public final boolean enabled;
        public final int id, template, doId, group, msgId, para, delay, bright, cct, noBodyDim, noBodyOffDelay, threshold, mode;
        public final int[] sensors;

        Rule(byte[] b) {
            enabled = b[0] != 0;
            id = le32(b, 1);
            template = le16(b, 5);
            boolean daylight = template == 0x12;
            int at = daylight ? 8 : 17;
            doId = daylight ? 0 : b[8] & 0xff;
            group = daylight ? 0 : le16(b, 9);
            msgId = daylight ? 0 : le16(b, 11);
            para = daylight ? 0 : le32(b, 13);
            sensors = new int[b.length > at ? b[at] & 0xff : 0];
            for (int i = 0; i < sensors.length; i++) {
                sensors[i] = le16(b, at + 1 + 2 * i);
            }
            at += 1 + 2 * sensors.length;
            threshold = daylight ? le16(b, at) : 0;
            mode = daylight ? le16(b, at + 2) : 0;
            delay = daylight ? 0 : b[at] & 0xff;
            bright = daylight ? 0 : b[at + 1] & 0xff;
            boolean motion = !daylight && b.length >= at + 8;
            cct = motion ? le16(b, at + 2) : 0;
            noBodyDim = motion ? b[at + 4] & 0xff : 0;
            noBodyOffDelay = motion ? b[at + 7] & 0xff : 0;
        }
    }

    private void factoryReset() {
        password = FACTORY_PASSWORD;
        pairStatus = PAIR_WINDOW;
        shortId = 0;
        groups.clear();
        rules.clear();
    }

    /** Bytes of a smart parameter's value: the hold time of microwave/TOF sensors and a light's fade time take two */
    private int paramSize(int key) {
        return (key == 0x03 && (kind == Kind.MICROWAVE_SENSOR || kind == Kind.TOF_SENSOR))
                || (key == 0x81 && kind == Kind.CCT_LIGHT) ? 2 : 1;
    }

    private int step(byte[] p) {
        int size = (p[1] & 0xff) * le16(p, 4);
        return p[0] == 0 ? size : -size;
    }

    /** The state report on the notify characteristic */
    private byte[] notifyFrame() {
        byte[] n = new byte[20];
        n[0] = (byte) shortId;
        n[1] = 1;
        le16(n, 2, kind.sku);
        le16(n, 4, groups.isEmpty() ? 0 : groups.get(0));
        int bright = on ? level : 0;
        switch (kind) {
            case CCT_LIGHT:
                n[6] = (byte) bright;
                le16(n, 7, cct);
                n[9] = (byte) (on ? bright / 10 + 1 : 0);
                break;
            case RELAY:
                n[6] = (byte) health;
                n[7] = (byte) (on ? 1 : 0);
                le16(n, 8, powerTenths);
                break;
            case DOWN_LIGHT:
                n[6] = (byte) health;
                n[7] = (byte) bright;
                break;
            case CURTAIN:
            case SHUTTER:
                n[6] = (byte) (health | (travelSet ? 1 : 0));
                n[7] = (byte) percent;
                n[8] = (byte) angle;
                break;
            case MOTION_SENSOR:
            case MICROWAVE_SENSOR:
            case TOF_SENSOR:
                n[7] = (byte) (peopleIn ? 1 : 0);
                le16(n, 8, lux);
                break;
            case DAYLIGHT_SENSOR:
            case PM25_SENSOR:
                le16(n, 7, temperatureTenths);
                n[9] = (byte) humidity;
                break;
            default:
                break;
        }
        return n;
    }

    private void ack(List<Out> out, boolean tl, boolean replies, int type, int trans, int sub) {
        if (tl) {
            out.add(new Out(TL, tlFrame(0xEB, trans, sub)));
        } else {
            reply(out, replies, type, trans, 0);
        }
    }

    private void reply(List<Out> out, boolean replies, int type, int trans, int status) {
        reply(out, replies, type, trans, new byte[]{(byte) status});
    }

    private void reply(List<Out> out, boolean replies, int type, int trans, byte[] params) {
        if (replies) {
            byte[] r = report(type + 1, params);
            r[5] = (byte) trans;
            out.add(new Out(REGULAR, r));
        }
    }

    /** A regular packet from this node: BLEProtocal head with no transaction, then the params */
    private byte[] report(int type, byte[] params) {
        byte[] r = new byte[11 + params.length];
        le16(r, 0, shortId);
        r[6] = (byte) params.length;
        le16(r, 9, type);
        System.arraycopy(params, 0, r, 11, params.length);
        return r;
    }

    /** A raw 20-byte frame of the brief channel: [7] op, [10] transaction, [11] sub-type, [12] short id */
    private byte[] tlFrame(int op, int trans, int sub) {
        byte[] t = new byte[20];
        t[7] = (byte) op;
        t[10] = (byte) trans;
        t[11] = (byte) sub;
        t[12] = (byte) shortId;
        return t;
    }

    static int le16(byte[] b, int off) {
        return b.length < off + 2 ? 0 : (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    static int le32(byte[] b, int off) {
        int v = 0;
        for (int i = Math.min(4, b.length - off) - 1; i >= 0; i--) {
            v = v << 8 | (b[off + i] & 0xff);
        }
        return v;
    }

    static void le16(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    private static String ascii(byte[] p, int n) {
        return new String(p, 0, Math.min(n, p.length), java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
