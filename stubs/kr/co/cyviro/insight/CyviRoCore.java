/*
 * Stand-in for the CyviRo ad-tracking SDK, which is not served and not rebuilt: the static
 * members the app calls, each logging what it got. Nothing is tracked or sent.
 */
package kr.co.cyviro.insight;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import java.util.Arrays;

/**
 * Each static member only logs its call name and arguments under the tag CyviRoCore, with arrays
 * written out element by element; nothing is stored or sent.
 */
public class CyviRoCore {

    private static final String TAG = "CyviRoCore";

    private static void log(String call, Object... args) {
        Log.i(TAG, call + Arrays.deepToString(args));
    }

    public static void setWebView(WebView webView) { log("setWebView", webView); }

    public static void setStartWebViewLoad() { log("setStartWebViewLoad"); }

    public static void injectFinished(WebView webView) { log("injectFinished", webView); }

    public static void startPage(Activity activity) { log("startPage", activity); }

    public static void endPage(Activity activity) { log("endPage", activity); }

    public static void checkReferrer(Intent intent) { log("checkReferrer", intent); }

    public static void analysisNotification(Intent intent) { log("analysisNotification", intent); }

    public static void setPushMessageData(String msgId, String title) { log("setPushMessageData", msgId, title); }

    public static void setGoal(String goal, double value) { log("setGoal", goal, value); }

    public static void sendTransaction() { log("sendTransaction"); }

    public static void setContents(String contents) { log("setContents", contents); }

    public static void setPageIdentity(String identity) { log("setPageIdentity", identity); }

    public static void setProductCategory(String code, String name) { log("setProductCategory", code, name); }

    public static void setProduct(String code, String name) { log("setProduct", code, name); }

    public static void setOrderProductArray(String[] products) { log("setOrderProductArray", (Object) products); }

    public static void setOrderProductCategoryArray(String[] categories) { log("setOrderProductCategoryArray", (Object) categories); }

    public static void setOrderAmountArray(double[] amounts) { log("setOrderAmountArray", Arrays.toString(amounts)); }

    public static void setOrderQuantityArray(int[] quantities) { log("setOrderQuantityArray", Arrays.toString(quantities)); }
}
