package com.ixvizo.eu.util;

import java.util.regex.Pattern;

/**
 * 校验工具类
 */
public class Validator {

    /**
     * 邮箱：a local part of letters, digits and . _ % + -, then "@", then dot-separated labels of
     * letters, digits and inner hyphens, ending in a top-level domain of at least two letters.
     */
    public static final String REGEX_EMAIL =
            "^[A-Za-z0-9._%+-]+@(?:[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$";

    private static final Pattern EMAIL = Pattern.compile(REGEX_EMAIL);

    /**
     * 校验邮箱. Leading or trailing blanks make it invalid; null is invalid.
     */
    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
