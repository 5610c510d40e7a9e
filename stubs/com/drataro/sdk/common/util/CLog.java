/*
 * Stand-in for the push SDK's logger (com.drataro.sdk, not served): writes to android.util.Log.
 */
package com.drataro.sdk.common.util;

import android.util.Log;

public class CLog {

    private static final String TAG = "PMS";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
