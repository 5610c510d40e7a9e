/*
 * Stand-in for the push SDK's string helper (com.drataro.sdk, not served).
 */
package com.drataro.sdk.common.util;

public class StringUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }
}
