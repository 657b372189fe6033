/*
 * Holds string helpers; isNotNullString treats both null and "" as empty.
 */
package com.renvinix.znlib.common;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * 判断字符串不为空
     *
     * @return null或""时返回false
     */
    public static boolean isNotNullString(String str) {
        return str != null && str.length() > 0;
    }
}
