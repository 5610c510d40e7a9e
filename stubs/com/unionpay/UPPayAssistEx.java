/*
 * Stand-in for the UnionPay payment plug-in, a billing service that is not rebuilt. It reports
 * the plug-in as installed only when its app is, and takes no payment: startPay logs the
 * request and opens nothing, so no order is ever paid through it.
 */
package com.unionpay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class UPPayAssistEx {

    /** The plug-in's app. */
    public static final String PLUGIN_PACKAGE = "com.unionpay.uppay";

    public static boolean checkInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Returns 0 (the plug-in took the request); the payment itself never happens. */
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        Log.i("UPPayAssistEx", "startPay tn=" + orderInfo + " mode=" + mode + ": unpaid (stand-in)");
        return 0;
    }
}
