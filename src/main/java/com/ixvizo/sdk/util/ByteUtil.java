/*
 * Converts between bytes, little-endian integers, hex strings and text. Reads mask each byte with
 * 0xff so values come back unsigned. The multi-byte loop assembles from the highest offset down,
 * so the first byte ends up in the lowest bits.
 */
package com.ixvizo.sdk.util;

import java.nio.charset.Charset;

/**
 * 字节转换工具。多字节数值一律小端（低字节在前），与 OTA 包的 index/CRC 相同；
 * shortToByte 与 byteToShort、intToByte 与 byteToInt 互为逆运算。
 */
public final class ByteUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ByteUtil() {
    }

    /**
     * 单字节按无符号取值
     */
    public static short byteToShort(byte b) {
        // Masking lifts a negative byte into the range 0..255; for example, (byte)0xF0 becomes 240
        // instead of -16.
        return (short) (b & 0xff);
    }

    public static int byteToInt(byte b) {
        return b & 0xff;
    }

    /**
     * offset 处的两个字节（小端）
     */
    public static short byteToShort(byte[] b, int offset) {
        // Example: the bytes 0x34 then 0x12 give 0x1234. Results above 0x7FFF wrap negative when
        // cast to short.
        return (short) ((b[offset] & 0xff) | ((b[offset + 1] & 0xff) << 8));
    }

    /**
     * offset 处的两个字节（小端），按无符号返回
     */
    public static int byte2ToInt(byte[] b, int offset) {
        // Masking again undoes the short's sign wrap; for example, 0xFF, 0xFF gives 65535 rather
        // than -1.
        return byteToShort(b, offset) & 0xffff;
    }

    /**
     * offset 起 length 个字节（小端），按无符号返回
     */
    public static int byteToShortNew(byte[] b, int offset, int length) {
        int value = 0;
        // Walks from the last byte down, shifting left each time, so b[offset] lands in the lowest
        // eight bits; for example, 0x01, 0x02, 0x03 gives 0x030201. With length 4 and the top bit
        // set, the result is a negative int.
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (b[offset + i] & 0xff);
        }
        return value;
    }

    /**
     * offset 处的四个字节（小端）；数组不足四个字节时只取剩下的字节
     */
    public static int byteToInt(byte[] b, int offset) {
        // Clamps the count so a read near the end of the array does not index past it. An offset
        // at or past the end makes length zero or negative, the loop does not run, and the result
        // is 0.
        int length = Math.min(4, b.length - offset);
        return byteToShortNew(b, offset, length);
    }

    public static byte[] shortToByte(short s) {
        // Low byte first. Each cast keeps only the low eight bits, so 0x1234 gives {0x34, 0x12}.
        return new byte[]{(byte) s, (byte) (s >> 8)};
    }

    /**
     * 只取低8位
     */
    public static byte[] short8ToByte(short s) {
        return new byte[]{(byte) s};
    }

    public static byte[] intToByte(int i) {
        // Arithmetic shifts are harmless here because each cast drops everything above the low
        // byte.
        return new byte[]{(byte) i, (byte) (i >> 8), (byte) (i >> 16), (byte) (i >> 24)};
    }

    /**
     * 十六进制字符串（无分隔，大写）
     */
    public static String byteToHexStringNoBlank(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte v : b) {
            // The mask after the shift is needed because a signed shift fills with ones for
            // negative bytes; for example, (byte)0xAB >> 4 is -6, and masking turns it into 10,
            // the digit A.
            sb.append(HEX[(v >> 4) & 0x0f]).append(HEX[v & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 十六进制字符串转字节，奇数长度时前面补0（"512" 按 0x0512 处理）
     */
    public static byte[] hexStringToByte(String hex) {
        // Padding on the left keeps every later pair aligned. A null string throws here.
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    public static byte[] hexStrToByte(String hex) {
        return hexStringToByte(hex);
    }

    /**
     * 12位十六进制 MAC（可带冒号）转6个字节
     */
    public static byte[] macToByte(String mac) {
        // Only colons are removed, so any other separator reaches the hex parser unchanged.
        return hexStringToByte(mac.replace(":", ""));
    }

    /**
     * 密码等文本转字节（ASCII）
     */
    public static byte[] StringTobyte(String s) {
        // Characters outside ASCII are replaced by the charset's substitute byte instead of
        // raising an error.
        return s.getBytes(Charset.forName("US-ASCII"));
    }

    /**
     * offset 起 length 个字节转成字符串，遇到0结束（设备名称不足时补0）
     */
    public static String byteToString(byte[] b, int offset, int length) {
        int end = offset;
        // Stops at the first zero byte or after length bytes, whichever comes first, so a name
        // that fills the whole field without a terminator is still read in full.
        while (end < offset + length && b[end] != 0) {
            end++;
        }
        return new String(b, offset, end - offset, Charset.forName("UTF-8"));
    }
}
