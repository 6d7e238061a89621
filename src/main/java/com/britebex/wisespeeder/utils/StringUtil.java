package com.britebex.wisespeeder.utils;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

    public static boolean isBlank(String str) {
        // Null, empty and whitespace-only strings are blank, and so is the literal text null in
        // any letter case, e.g. "NULL".
        return StringUtils.isBlank(str) || "null".equalsIgnoreCase(str);
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * Whole values lose their decimal part and others keep one digit, cut rather than rounded: 2.0
     * gives "2", 3.25 gives "3.2".
     */
    public static String getScoreStr(float intercept) {
        String str = "" + intercept;
        if (str.endsWith("0")) {
            str = str.substring(0, str.lastIndexOf("."));
        } else {
            String postfix = str.substring(str.lastIndexOf(".") + 1, str.length());
            if (postfix.length() > 1) {
                str = str.substring(0, str.lastIndexOf(".") + 2);
            }
        }
        return str;
    }
}
