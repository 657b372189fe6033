/*
 * Static string keys for passing button, plan and area positions and a copy flag between screens;
 * they are not final, so they can be reassigned.
 */
package com.ixvizo.eu.constant;

public class common {

    public static String BUTTONPOSITION = "buttonposition";//当前按键的index
    public static String PLANPOSITION = "planposition";//当前修改章节的在方案中的position
    public static String AREAPOSITION = "areaposition";//当前区域所属的panel
    public static String ISCOPY = "iscopy";//跳转到planlist的时候传递一个表示否是复制的标志

}
