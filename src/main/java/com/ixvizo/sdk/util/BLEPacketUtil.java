/*
 * Frames data for BLE writes of at most 20 bytes and reassembles received frames. unmountData and
 * readData are counterparts: bit 7 of byte 0 marks a fragment and bits 6–5 give its kind (first
 * 100, middle 101, last 110), while the low 5 bits hold the packet index. readData collects
 * fragments in one static PacketIndex, so only one fragmented message can be in progress at a
 * time. unmountOTAData uses a separate scheme of 16-byte payloads, each with a 2-byte index and
 * CRC-16 added by fillIndex, crc16 and fillCrc.
 */
package com.ixvizo.sdk.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BLEPacketUtil {
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 将长数据分成多个包发送
     *
     * @param sourceData 组装后的源数据
     * @return
     */
    public static List<byte[]> unmountData(byte[] sourceData) {
        // Null or empty input returns null, not an empty list.
        List<byte[]> sendDataList = null;
        if (sourceData != null && sourceData.length != 0) {
            int pSourceDataTotalLen = sourceData.length;
            sendDataList = new ArrayList<>();
            LogUtils.d("Toma", "包长: " + pSourceDataTotalLen);
            int packetCount = 1;
            if ((pSourceDataTotalLen > 17)) {//待发送的包长  大于17 ，切包发送
                // The first packet carries 17 bytes and later ones 19; for 40 bytes, (40-18)/19+2
                // = 3 packets carrying 17, 19 and 4 bytes.
                packetCount = (pSourceDataTotalLen - 17 - 1) / 19 + 2;
            }
            LogUtils.d("Toma", "包数: " + packetCount);
            // Header bytes counted here are one per packet plus the two length bytes; for 40 bytes
            // this gives 3+40+2 = 45.
            short totalDataLength = (short) (1 * packetCount + pSourceDataTotalLen + 2);
            int dataIndex = 0;
            for (int i = 0; i < packetCount; i++) {
                LogUtils.d("Toma", "unmountData: 第" + (i + 1) + "包");
                byte headByte = (byte) (1 << 7);
                if (i == 0) {
                    byte[] lengthBytes = ByteUtil.shortToByte(totalDataLength);
                    byte[] finalData = new byte[20];
                    finalData[1] = lengthBytes[0];
                    finalData[2] = lengthBytes[1];
                    if (sourceData.length <= 17) {// 小于 17
                        // A message of 17 bytes or less goes in one zero-padded 20-byte packet
                        // with byte 0 cleared, which readData treats as unfragmented.
                        finalData[0] = 0;
                        System.arraycopy(sourceData, dataIndex, finalData, 3, sourceData.length);
                    } else {// 大于 17
                        finalData[0] = headByte;
                        System.arraycopy(sourceData, dataIndex, finalData, 3, 17);
                    }
                    sendDataList.add(finalData);
                    dataIndex += 17;
                } else if (i == packetCount - 1) {//结束包
                    // Adding 64 sets bit 6, so with bit 7 the header reads as kind 110 plus the
                    // index; the final packet is only as long as the remaining data.
                    headByte = (byte) ((i + 64) | headByte);
                    int remain = pSourceDataTotalLen - dataIndex;
                    byte[] finalData = new byte[remain + 1];
                    finalData[0] = headByte;
                    System.arraycopy(sourceData, dataIndex, finalData, 1, remain);
                    sendDataList.add(finalData);
                } else {//中间包
                    // Adding 32 sets bit 5, marking a middle packet with index i in the low bits.
                    headByte = (byte) ((i + 32) | headByte);
                    byte[] finalData = new byte[20];
                    finalData[0] = headByte;
                    System.arraycopy(sourceData, dataIndex, finalData, 1, 19);
                    dataIndex += 19;
                    sendDataList.add(finalData);
                }
            }
        }
        return sendDataList;
    }

    /**
     * 读取收到的包，分包数据在结束包到达后合并返回，未完成时返回null
     */
    public static byte[] readData(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        if ((data[0] & 0x80) == 128) {//表示当前是分包的数据
            int header = data[0] & 0xff;
            int totalPackage = (header >> 5) & 0xff;//获取分包的标志
            // A first packet resets any earlier partial message, and its payload is stored under
            // index 0 because reset clears the index.
            if (totalPackage == 4) {//首包
                if (data.length < 3 + 17) {
                    return null;
                }
                pi.reset();
                byte[] temps = {data[1], data[2]};
                byte[] onlyValueBytes = new byte[17];
                System.arraycopy(data, 3, onlyValueBytes, 0, 17);
                pi.put(onlyValueBytes);
                // Clearing data makes the method return null until the final packet arrives.
                data = null;
            } else if (totalPackage == 5) {//仍有后续的包
                if (data.length < 1 + 19) {
                    return null;
                }
                int index = data[0] & 0xff;
                pi.index = index & 0x1f;
                byte[] onlyValueBytes = new byte[19];
                System.arraycopy(data, 1, onlyValueBytes, 0, 19);
                pi.put(onlyValueBytes);
                data = null;
            } else if (totalPackage == 6) {//完结包
                int index = data[0] & 0xff;
                pi.index = index & 0x1f;
                pi.finish = true;
                int lastLength = data.length - 1;
                byte[] onlyValueBytes = new byte[lastLength];
                System.arraycopy(data, 1, onlyValueBytes, 0, lastLength);
                pi.put(onlyValueBytes);
                data = pi.mergePacket();
            }
        } else {//表示当前数据是完整数据，不是分包传输的
            if (data.length < 3) {
                return null;
            }
            // An unfragmented packet loses its flag byte and two length bytes; the padding after
            // the real payload stays in the result.
            byte[] singleValue = new byte[data.length - 3];
            System.arraycopy(data, 3, singleValue, 0, data.length - 3);
            data = singleValue;
        }
        return data;
    }

    private static PacketIndex pi = new PacketIndex();

    private static class PacketIndex {
        int index;
        /**
         * Sorted by index so payloads are joined in index order even when middle packets arrive
         * out of order.
         */
        SortedMap<Integer, byte[]> queue = new TreeMap<>();
        boolean finish;//当前包是否是结束包
        int totalLen;//所有的包的长度

        /**
         * 合并包数据，当前包的数据需要跟之前的包连接起来
         *
         * @return
         */
        private byte[] mergePacket() {
            if (totalLen == 0) {
                return null;
            }
            byte[] result = null;
            if (finish) {
                result = new byte[totalLen];
                int start = 0;
                // A null entry aborts the merge without reset, so the partial state stays until
                // the next first packet.
                for (Map.Entry<Integer, byte[]> entry : queue.entrySet()) {
                    byte[] array = entry.getValue();
                    if (array == null) {
                        return null;
                    }
                    int len = array.length;
                    System.arraycopy(array, 0, result, start, array.length);
                    start += len;
                }
                reset();
            }
            return result;
        }

        private void put(byte[] bytes) {
            // A repeated index is ignored, keeping the first payload and leaving totalLen
            // unchanged.
            if (!queue.containsKey(index)) {
                if (bytes != null) {
                    queue.put(index, bytes);
                    totalLen += bytes.length;
                }
            }
        }

        private void reset() {
            index = 0;
            totalLen = 0;
            finish = false;
            queue.clear();
        }
    }



    /**
     * 将会话数据分包
     * @param data    需要传输的数据包
     * @return 包括控制包在内的分包数据
     */
    public static List<byte[]> unmountOTAData(byte[] data) {
        List<byte[]> returnPacket=new ArrayList<>();//返回的所有包的数据
        int len =data.length;
        int num;//需要分包的个数
        int lenC=16;//除去Block ID 和 Index之前的实际负载长度
        if (len%lenC==0){
            num=len/ lenC;
        }else {
             // The integer division happens before floor, so this equals len/16+1; for 40 bytes
             // that gives 3 packets of 16, 16 and 8 payload bytes.
             num= (int) Math.floor(len/lenC+1);//实际所需要分包的包数
        }
        for (int i=0;i<num;i++){
            int hlen;
            if (len>lenC){
                if (i+1==num){//需要切割的最后一个包
                    hlen=len-(i*lenC);
                }else {
                    hlen=lenC;
                }
            }else {
                hlen=len;
            }
            // Each packet is index(2) + payload + CRC(2), so a full packet is 20 bytes.
            hlen+=4;//加上前2位的index 和 后2位的CRC
            byte [] packet=new byte[hlen];
            System.arraycopy(data,i*lenC,packet,2,hlen-4);
            // The index is written before crc16 runs because the checksum covers the index bytes.
            fillIndex(packet,i);
            int crc=crc16(packet);
            fillCrc(packet,crc);
            returnPacket.add(packet);
            // A 4-byte control packet follows with index num and a CRC over just its two index
            // bytes; empty data yields no packets at all.
            if (i==num-1){//最后一个包时，再添加一个控制包
                byte [] packetLast=new byte[4];
                fillIndex(packetLast,i+1);
                int crc1=crc16(packetLast);
                fillCrc(packetLast,crc1);
                returnPacket.add(packetLast);
            }
        }
        return returnPacket;
    }
    /**
     *  计算CRC16校验码
     *
     * @param bytes 字节数组
     * @return {@link Integer}
     */
    public static int crc16(byte[] bytes) {
        // CRC寄存器全为1
        int CRC = 0x0000ffff;
        // 多项式校验值
        int POLYNOMIAL = 0x0000a001;
        int i, j;
        // The last two bytes are skipped because they are the CRC slot; callers pass the whole
        // packet with that space already reserved.
        for (i = 0; i < bytes.length-2; i++) {
            CRC ^= ((int) bytes[i] & 0x000000ff);
            for (j = 0; j < 8; j++) {
                if ((CRC & 0x00000001) != 0) {
                    // This is the reflected CRC-16 with polynomial 0xA001 and initial value
                    // 0xFFFF, with no final XOR, so the result fits in 16 bits.
                    CRC >>= 1;
                    CRC ^= POLYNOMIAL;
                } else {
                    CRC >>= 1;
                }
            }
        }
        return CRC;
    }


    /**
     *  将包的序列号，填充进数据包中
     *
     * @param packet 数据包
     * @param index  包序列
     */
    public static void fillIndex(byte[] packet,int index){
        int offset=0;
        // Little-endian: the low byte goes at offset 0; for index 300 the bytes are 0x2C, 0x01.
        packet[offset++]= (byte) (index&0xff);
        packet[offset++]= (byte) ((index>>8)&0xff);
    }

    /**
     *crc填充进数据包中
     * @param packet
     * @param CRC_16
     */
    public static void fillCrc(byte[] packet,int CRC_16){
        int offset=packet.length-2;
        // The CRC fills the last two bytes, low byte first, matching the order of the index bytes.
        packet[offset++]= (byte) (CRC_16&0xff);
        packet[offset++]= (byte) ((CRC_16>>8)&0xff);
    }

}
