/*
 * Bridges the WebView's browser events to the host activity. Load progress drives an optional
 * progress bar, and file chooser requests are forwarded to the activity through
 * DefaultChromeClientListener. Each new window is intercepted by a hidden WebView whose first URL
 * is opened in PopupActivity.
 */
package mcn.ssgdfm.com.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import mcn.ssgdfm.com.PopupActivity;
import mcn.ssgdfm.com.utils.CommonUtils;

/**
 * Moves the progress bar with the page load and hides it when the page is done, hands file
 * choosers to the activity, and opens new windows in PopupActivity.
 */
public class DefaultChromeClient extends WebChromeClient {

    public interface DefaultChromeClientListener {
        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams);

        void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);
    }

    private final Activity mActivity;
    private final ProgressBar mProgress;
    private final DefaultChromeClientListener mListener;

    public DefaultChromeClient(Activity activity, ProgressBar progress) {
        mActivity = activity;
        mProgress = progress;
        try {
            // The activity must implement the listener; otherwise construction fails at once with
            // a message naming the activity, rather than later when a file is chosen.
            mListener = (DefaultChromeClientListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DefaultChromeClientListener");
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        CommonUtils.log("onProgressChanged: " + newProgress);
        if (mProgress != null) {
            mProgress.setProgress(newProgress);
            // The bar is hidden once loading reaches 100; a null bar is allowed and simply
            // skipped.
            if (newProgress >= 100) {
                mProgress.setVisibility(View.GONE);
            }
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The listener's answer is returned as is; true means it has taken filePathCallback and
        // must eventually deliver a result to it.
        return mListener.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    /** Called by the WebView of Android versions before 5.0. */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mListener.openFileChooser(uploadMsg, acceptType, capture);
    }

    /**
     * The new window's first URL is caught by a WebView that is never shown and opened in
     * PopupActivity.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView target = new WebView(mActivity);
        target.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView w, String url) {
                CommonUtils.log("onCreateWindow url: " + url);
                mActivity.startActivity(new Intent(mActivity, PopupActivity.class).putExtra(PopupActivity.EXTRA_URL, url));
                // The helper WebView is destroyed after its first URL is handed on, and returning
                // true stops it from loading that URL itself.
                w.destroy();
                return true;
            }
        });
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(target);
        resultMsg.sendToTarget();
        return true;
    }
}
