package com.ixvizo.sdk.device;

/**
 * 可调色温（冷暖）的灯
 */
public interface Warm {
}
