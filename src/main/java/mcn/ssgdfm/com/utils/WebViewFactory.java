/*
 * Gives callers main and sub WebViews, each built with or without full-splash use.
 */
package mcn.ssgdfm.com.utils;

import android.webkit.WebView;

public interface WebViewFactory {
    WebView createWebView(boolean isUseAsFullSplashWeb);
    WebView createSubWebView(boolean isUseAsFullSplashWeb);
}
