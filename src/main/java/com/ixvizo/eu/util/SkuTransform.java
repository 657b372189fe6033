package com.ixvizo.eu.util;

import java.util.Locale;

/**
 * SKU 显示转换
 */
public class SkuTransform {

    /**
     * The product's SKU as shown to the user: the product class and the product SKU, each as four
     * upper-case hex digits, joined. E.g. class 0x0016 and SKU 0x0501 give "00160501".
     */
    public static String mergeClassSku(short productClass, short productSku) {
        return String.format(Locale.ENGLISH, "%04X%04X", productClass & 0xFFFF, productSku & 0xFFFF);
    }
}
