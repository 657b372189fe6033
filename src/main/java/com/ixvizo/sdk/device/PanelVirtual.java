package com.ixvizo.sdk.device;

/**
 * 手机端的虚拟面板（每个房间一个 APP、自动、日光面板），不显示在设备列表中
 */
public abstract class PanelVirtual extends Panel {
}
