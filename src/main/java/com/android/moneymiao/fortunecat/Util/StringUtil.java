package com.android.moneymiao.fortunecat.Util;

/**
 * Small string checks.
 */
public class StringUtil {

    /**
     * True when str is one or more ASCII digits, such as a stock code; false for "" and for any
     * other character.
     */
    public static boolean isNumeric(String str) {
        return str.matches("[0-9]+");
    }
}
