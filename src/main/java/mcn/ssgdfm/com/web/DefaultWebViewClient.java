/*
 * Routes a WebView's navigation, page lifecycle, key, error and certificate callbacks for one
 * activity. For each URL it decides whether the page loads in place or goes to a dialer, store,
 * payment app, login SDK or installer. handleUri is the hub: both shouldOverrideUrlLoading
 * overloads feed it, it records the WebView that later JavaScript callbacks go to, and its first
 * matching branch decides the outcome. WeChat payment spans several calls: executeWeChatPay stores
 * the request JSON and sets isRequestPay, and sendPayReq signs and sends it. The receiver
 * registered in the constructor then merges the broadcast result into that JSON, and onSetResult
 * returns it to the page and clears the state.
 */
package mcn.ssgdfm.com.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import kr.co.cyviro.insight.CyviRoCore;

import mcn.ssgdfm.com.Constants;
import mcn.ssgdfm.com.PopupActivity;
import mcn.ssgdfm.com.R;
import mcn.ssgdfm.com.utils.CommonUtils;
import mcn.ssgdfm.com.utils.ConnectionDetector;
import mcn.ssgdfm.com.utils.PreferencesControl;
import mcn.ssgdfm.com.wxapi.util.Util;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is tied to one activity, whose context is used for every dialog, preference read,
 * started activity and the result receiver.
 */
public class DefaultWebViewClient extends WebViewClient {
    /**
     * Set on each handleUri call and read only by callJavaScript, so payment results go to the
     * WebView that last routed a URL.
     */
    private WebView mWebView = null;
    /**
     * The pending WeChat pay request parsed from the URL; processReceiveEvent adds result fields
     * to it and onSetResult sets it back to null.
     */
    private JSONObject mJsonParam;
    public DefaultWebViewClientListener mListener;
    private ConnectionDetector mConnection;
    /**
     * Created per payment in executeWeChatPay with the request's app id; isAppInstalled and
     * sendPayReq need it set first.
     */
    private IWXAPI api;

    /**
     * True from a validated pay request until onSetResult or a cancelled install prompt;
     * processReceiveEvent ignores broadcasts while it is false.
     */
    private boolean isRequestPay = false;
    /**
     * Keeps showRequestInstall from stacking a second prompt while one is visible.
     */
    private boolean isShowPopup = false;
    /**
     * Set when the user chooses to install from the prompt; initPayment resets it.
     */
    private boolean isReqInstall = false;

    private BroadcastReceiver mEventReceiver;
    /**
     * APP_ID, PARTNER_ID, APP_KEY and RES_MSG are filled from the latest pay request and must all
     * be non-empty before a payment is sent.
     */
    private String APP_ID;
    private String PARTNER_ID;
    private String APP_KEY;
    private String RES_MSG;
    //is arrow initate can move weChat install store
    private boolean isShowWeChatInfo = false;
    private Activity mActivity;

    /**
     * Outcome of GetPrepayIdResult.parseFrom; a non-OK value reaches the page by its name, e.g.
     * "JSON Code:ERR_JSON_NONCESTE".
     */
    private enum LocalRetCode {
        ERR_OK, ERR_HTTP, ERR_OTHER, ERR_JSON, ERR_JSON_OBJECT, ERR_JSON_PREPAYID, ERR_JSON_ERRCODE, ERR_JSON_ERRMSG, ERR_JSON_TIMESTAMP, ERR_JSON_NONCESTE, ERR_JSON_PACKAGE
    }

    /**
     * Implemented by the host activity: showProgress(true) is sent when a page starts loading
     * outside PopupActivity, and selectMenu receives a tab index from setMenuIndex.
     */
    public interface DefaultWebViewClientListener {
        void showProgress(boolean isFinished);

        void selectMenu(int index);
    }

    /**
     * The cast turns a host that lacks the listener into a ClassCastException naming the activity,
     * so the problem shows at construction instead of at the first callback. initPayment runs last
     * and registers the result receiver on this activity.
     */
    public DefaultWebViewClient(Activity activity) {
        super();
        mActivity = activity;
        try {
            mListener = (DefaultWebViewClientListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DefaultWebViewClientListener");
        }
        if (mConnection == null) {
            mConnection = new ConnectionDetector(activity);
        }
        initPayment();
    }
    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        int action = event.getKeyCode();
        switch (action) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (view.canGoBack()) {
                    view.goBack();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (view.canGoForward()) {
                    view.goForward();
                    return true;
                }
                break;
        }
        return false;
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        CommonUtils.log("- onPageStarted url: " + url);

        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            CommonUtils.log("UnsupportedEncodingException : " + e.getMessage());
        }

        try {
            CyviRoCore.setStartWebViewLoad();
        } catch (NullPointerException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Popup activities get no progress callback; only other hosts receive
            // showProgress(true).
            if (mActivity instanceof PopupActivity) {
                CommonUtils.log("onPageStarted ... PopupActivity: ");
            } else {
                if (mListener != null) {
                    mListener.showProgress(true);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        CommonUtils.log("- onPageFinished url: " + url + " / view.getProgress: " + view.getProgress());

        try {
            CyviRoCore.injectFinished(view);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            CommonUtils.log("UnsupportedEncodingException : "+e.getMessage());
        }
        // Matches the three login form paths; each clause pairs the empty check with its own
        // contains, so an empty URL matches none of them.
        if (!TextUtils.isEmpty(url) && url.contains("/shop/login/renewalForm") ||
                !TextUtils.isEmpty(url) && url.contains("/shop/login/login") ||
                !TextUtils.isEmpty(url) && url.contains("/shop/login/form")) {

            // Fills hidden login form fields: the device code, the stored push token (empty when
            // none is stored) and the push-receive flag. Each script writes to element [0] of
            // getElementsByName, so on a page lacking a field that script fails inside the page
            // while the other loadUrl calls still run.
            view.loadUrl("javascript: (function() {" +
                    "document.getElementsByName('mblDvcCode')[0].value= '01';" +
                    "}) ();");



            String token = PreferencesControl.getStringValue(mActivity.getApplicationContext(), Constants.Key.PUSH_TOKEN, "");
            view.loadUrl("javascript: (function() {" +
                    "document.getElementsByName('dvcToken')[0].value= '" + token + "';" +
                    "}) ();");


            // Only the stored value "Y" gives 'true'; the default "N" and the "C" that handleUri
            // stores for URLs containing "clear" both give 'false'.
            boolean result = PreferencesControl.getStringValue(mActivity.getApplicationContext(), Constants.Key.PUSH_RECEIVE, "N").equals("Y");
            String recvYn = "javascript: (function() {" +
                    "document.getElementsByName('recvYn')[0].value= '" + (result ? "true" : "false") + "';" +
                    "}) ();";
            view.loadUrl(recvYn);

        }


        // super receives the decoded URL, not the one the WebView passed in.
        super.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }


    /**
     * Prefixes "javascript:" and appends ';', e.g. wechatPayAppAlert('EMPTY') becomes
     * javascript:wechatPayAppAlert('EMPTY');. mWebView is null until handleUri has run once; the
     * resulting exception is caught and only printed, and the page then gets no callback.
     */
    private void callJavaScript(String methodName) {
        try {
            methodName = "javascript:" + methodName + ";";
            mWebView.loadUrl(methodName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        CommonUtils.log("shouldOverrideUrlLoading : " + url);
        CommonUtils.log("shouldOverrideUrlLoading view.canGoBack(): " + view.canGoBack());

        if (url.contains("qq") || url.contains("weibo")){
            return super.shouldOverrideUrlLoading(view, url);
        }else{
            Uri uri = Uri.parse(url);
            return handleUri(view, uri, null);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        CommonUtils.log("shouldOverrideUrlLoading WebResourceRequest...");
        return handleUri(view, request.getUrl(), request);
    }


    /**
     * Reports a payment outcome to the page and ends the pending request: success calls
     * wechatPayAppResponse with the URL-encoded JSON, failure calls wechatPayAppAlert with a short
     * code. Both paths clear mJsonParam and isRequestPay, so a later result broadcast is ignored.
     */
    private void onSetResult(boolean isSuccess, String strInfo) {
        if (isSuccess) {

            try {
                // URLEncoder writes spaces as '+', which is rewritten as %20, and %5C%2F, the
                // encoded backslash-slash pair that org.json writes for '/', becomes a plain %2F.
                // For example a b\/c encodes to a+b%5C%2Fc and is sent as a%20b%2Fc.
                String param = URLEncoder.encode(strInfo, "UTF-8").replace("+", "%20").replace("%5C%2F", "%2F");
                String itemEncoded = "wechatPayAppResponse('" + param + "')";
                callJavaScript(itemEncoded);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                String itemEncoded = "wechatPayAppAlert('RESULT_ENCODING')";
                callJavaScript(itemEncoded);
            }
        } else {
            // The failure code goes into the script unencoded; every code this class passes is a
            // fixed word or an enum name without quotes.
            String itemEncoded = "wechatPayAppAlert('" + strInfo + "')";
            callJavaScript(itemEncoded);
        }

        mJsonParam = null;
        initRequestPayFlag();
    }

    /**
     * Builds the payment request from the stored app and partner ids plus the parsed prepay
     * fields, prefixing the package value with "Sign=". The seven sign parameters are added in
     * alphabetical key order, including appkey, which enters only the signature, and genSign
     * hashes their joined string.
     */
    private void sendPayReq(GetPrepayIdResult result) {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = PARTNER_ID;
        req.prepayId = result.prepayId;
        req.nonceStr = result.nonceStr;
        req.timeStamp = result.timeStamp;
        req.packageValue = "Sign=" + result.packageValue;

        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("appkey", APP_KEY));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

        req.sign = genSign(signParams);
        // Nothing is returned here; this class reports the outcome only when a
        // WECHAT_ACTION_RESULT broadcast reaches processReceiveEvent.
        api.sendReq(req);
    }

    /**
     * Registers APP_ID with the API as a side effect, so it must follow the createWXAPI call; both
     * registration and the installed check must succeed for true.
     */
    private boolean isAppInstalled() {
        boolean isRegister = api.registerApp(APP_ID);
        boolean isInstaller = api.isWXAppInstalled();
        return isRegister && isInstaller;
    }

    /**
     * Joins the pairs as name=value separated by '&' with no encoding, then hashes the text with
     * Util.sha1; for [(appid, a), (noncestr, n)] the hashed input is appid=a&noncestr=n. The loop
     * stops one short so the last pair gets no trailing '&', which means an empty list fails on
     * get(0).
     */
    private String genSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();

        int i = 0;
        for (; i < params.size() - 1; i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append(params.get(i).getName());
        sb.append('=');
        sb.append(params.get(i).getValue());

        return Util.sha1(sb.toString());
    }

    /**
     * A package the package manager cannot find gives false; the returned package info itself is
     * discarded.
     */
    private boolean isPackageInstalled(Context context, String packagename) {
        try {
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void initRequestPayFlag() {
        isRequestPay = false;
    }

    /**
     * Resets all three payment flags and registers the result receiver; the constructor is its
     * only caller.
     */
    private void initPayment() {
        isRequestPay = false;
        isReqInstall = false;
        isShowPopup = false;

        registerReceiver();
    }

    /**
     * Process Receiver Event
     *
     * @param intent Intent
     */
    private void processReceiveEvent(Intent intent) {
        // Broadcasts that arrive with no pending pay request are dropped. The result fields are
        // added to the request JSON itself, so the page gets its original parameters back plus
        // errCode (-99 when the extra is missing), errStr, openId and transaction.
        if (intent == null || mJsonParam == null || !isRequestPay) return;

        if ("WECHAT_ACTION_RESULT".equals(intent.getAction())) {
            try {
                mJsonParam.put("errCode", intent.getIntExtra("errCode", -99));
                // getString maps null to "", which keeps each key present; org.json's put with a
                // null value would remove the key instead.
                mJsonParam.put("errStr", getString(intent.getStringExtra("errStr")));
                mJsonParam.put("openId", getString(intent.getStringExtra("openId")));
                mJsonParam.put("transaction", getString(intent.getStringExtra("transaction")));
                onSetResult(true, mJsonParam.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                onSetResult(false, "JSON_RESULT");
            }
        }
    }

    /**
     * Only WECHAT_ACTION_RESULT broadcasts from senders holding the app's result permission reach
     * this receiver. It is bound to mActivity and stays registered until unregisterReceiver is
     * called with the same instance.
     */
    private void registerReceiver() {
        mEventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                processReceiveEvent(intent);
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("WECHAT_ACTION_RESULT");
        mActivity.registerReceiver(mEventReceiver, filter, mcn.ssgdfm.com.Manifest.permission.result, null);
    }

    private void unregisterReceiver() {
        mActivity.unregisterReceiver(mEventReceiver);
    }

    /**
     * Downloads a package on a background thread, then opens the system installer for it on the
     * main thread.
     */
    private class DownloadFileTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            URL url = null;
            try {
                url = new URL(params[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                url = null;
            }
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                // The saved name is fixed whatever the URL's own file name is, and this name is
                // what onPostExecute uses to find the file.
                String fileName = "v3mobile.apk";
                // A file left by an earlier download is replaced, never installed as it is.
                new File("sdcard/v3mobile.apk").delete();
                // createNewFile returns false if the file still exists after the delete; then ""
                // is returned and no installer opens.
                if (new File("sdcard/v3mobile.apk").createNewFile()) {
                    FileOutputStream fos = new FileOutputStream("sdcard/v3mobile.apk");
                    int i;
                    // Copies one byte per read call until the stream reports end.
                    while ((i = is.read()) != -1) {
                        fos.write(i);
                    }
                    fos.close();
                    return fileName;
                }
                return "";
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Any IO failure, including a failed connect, also yields "".
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // An empty result means nothing was saved, so no installer is started.
            if (!"".equals(s)) {
                File apk = new File(Environment.getExternalStorageDirectory() + "/" + s);
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                mActivity.startActivity(in);

            }
        }

    }

    /**
     * The task runs asynchronously; handleUri continues without waiting for the download.
     */
    private void downloadFile(String urlStr) {
        DownloadFileTask task = new DownloadFileTask();
        task.execute(urlStr);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
        CommonUtils.log("[onReceivedError M] errorCode: " + rerr.getErrorCode());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        CommonUtils.log("[onReceivedHttpError LOLLIPOP] statusCode : " + errorResponse.getStatusCode());
    }

    @Override
    public void onReceivedSslError(final WebView view, SslErrorHandler handler, SslError error) {
        try {
            boolean isSSLConfirm = PreferencesControl.getBooleanValue(mActivity.getApplicationContext(), Constants.Key.IS_SSL_CONFIRM, true);
            CommonUtils.log("[onReceivedSslError]  handler.proceed called ... error: " + error.getPrimaryError() + "  /  isSSLConfirm: " + isSSLConfirm);
            // An invalid certificate is only accepted after the user confirms it
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setPositiveButton(mActivity.getString(R.string.btn_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                    PreferencesControl.saveBooleanValue(mActivity.getApplicationContext(), Constants.Key.IS_SSL_CONFIRM, true);
                }
            });
            builder.setNegativeButton(mActivity.getString(R.string.text_com_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                    PreferencesControl.saveBooleanValue(mActivity.getApplicationContext(), Constants.Key.IS_SSL_CONFIRM, false);
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decides what happens to a navigation: true means the WebView does not load the URL, false
     * lets it load. Branches are tested in order and the first match wins, so an https URL ending
     * in .apk is downloaded before the general web-link branch can see it. req is null when called
     * from the String overload.
     */
    public boolean handleUri(WebView view, Uri uri, WebResourceRequest req) {

        mWebView = view;
        boolean result = true;
        String url = uri.toString();
        CommonUtils.log("handleUri orig url=" + url);


        // Any URL containing "clear" anywhere stores "C" as the push-receive value, which
        // onPageFinished reads as not receiving.
        if (url.indexOf("clear") != -1) {
            PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.PUSH_RECEIVE, "C");
        }

        // Removes the '#' after mypageMain, e.g. .../mypageMain# becomes .../mypageMain before any
        // branch is tested.
        if (url.indexOf("mypageMain#") != -1) {
            url = url.replaceAll("mypageMain#", "mypageMain");
        }

        CommonUtils.log("handleUri url=" + url);

        // Phone and messaging schemes go to whatever app handles ACTION_VIEW; with no such app the
        // failure is logged and the URL is still consumed.
        if ((url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:"))) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                mActivity.startActivity(i);
            } catch (ActivityNotFoundException e) {
                CommonUtils.log("url:" + e.getMessage());
            }
            result = true;
        } else if (url.startsWith("https://") && url.endsWith(".apk")) {
            // Packages are fetched over https only; a plain-http apk link goes the way of other web links.
            downloadFile(url);
            // The default super result, false, lets the WebView load the same URL while the
            // download runs.
            result = super.shouldOverrideUrlLoading(view, url);
        } else if (url.startsWith("http://lm.facebook.com/l.php")) {
            // This redirect address closes the host activity instead of loading.
            mActivity.finish();
            result = true;
        } else if ((url.startsWith("http://") || url.startsWith("https://")) && (url.contains("market.android.com") || url.contains("m.ahnlab.com/kr/site/download"))) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                mActivity.startActivity(intent);
                result = true;
            } catch (android.content.ActivityNotFoundException anfe) {
                result = false;
            }

        } else if (url.startsWith("http://") || url.startsWith("https://")) {

            // This one package URL opens the store page for its app instead. If the store opens,
            // control still falls through to the loading code below, so the WebView also gets the
            // URL; if no store app exists, false is returned at once.
            if (url.equals("http://m.vguard.co.kr/card/vguard_webstandard.apk")) {
                try {
                    Intent vgInstallIntent = new Intent(Intent.ACTION_VIEW);
                    vgInstallIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    vgInstallIntent.setData(Uri.parse("market://details?id=kr.co.shiftworks.vguardweb"));
                    mActivity.startActivity(vgInstallIntent);
                } catch (ActivityNotFoundException e) {
                    CommonUtils.log("url:" + e.getMessage());
                    return false;
                }
            } else if (url.contains("/shop/login/logout")) {
                CommonUtils.log("## 로그아웃 호출....");
                PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.AUTO_LOGIN, "N");
                PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.USER_ID, "");
            }

            CommonUtils.log("http => loadUrl : url :" + url);
            // Web links are left to the WebView: the String or request overload of super is chosen
            // to match the caller, and below API 24 a request-based call returns false directly.
            if (req == null)
                result = super.shouldOverrideUrlLoading(view, url);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                result = super.shouldOverrideUrlLoading(view, req);
            else
                result = false;

        }
        else if (url.startsWith(Constants.SCHEME_WECHAT_SIGN_IN)) {
            // wechat auth
            String weChatTU = uri.getQueryParameter("tu");
            // Stores the tu query parameter, null when absent, under WECHAT_TU, then starts the
            // WeChat login.
            CommonUtils.log("weChatTU: " + weChatTU);
            PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.WECHAT_TU, weChatTU);
            doWeChatLogin();
            result = true;

        } else if (url.startsWith("ssgdfmcn://wechatPay")) {
            // The whole URL is passed on; executeWeChatPay decodes it and reports any failure to
            // the page itself.
            executeWeChatPay(url);

            result = true;

        } else if (url != null && (url.contains("vguard") || url.contains("mvaccine")//백신 관련
                || url.contains("droidxantivirus") || url.contains("smhyundaiansimclick://") || url.contains("smshinhanansimclick://")
                || url.contains("smshinhancardusim://") || url.contains("smartwall://") || url.contains("appfree://")
                || url.contains("v3mobile") || url.endsWith(".apk") || url.contains("market://")
                || url.contains("ansimclick") || url.contains("market://details?id=com.shcard.smartpay")
                || url.contains("shinhan-sr-ansimclick://") || url.contains("shinhan-sr-ansimclick"))) {

            // Only URLs that are not http or https reach this branch, since those were handled
            // above; these scheme and name fragments are launched through callApp.
            result = callApp(url);

        } else if (url.startsWith("ssgdfs://closeWindow")) {
            // Closes the host activity; returning false lets the WebView proceed with the URL
            // while the activity finishes.
            mActivity.finish();
            return false;
        } else if (url.startsWith("smartxpay-transfer://")) {
            // If the target package is installed the URL is opened by it directly; otherwise the
            // user is prompted, and only devices with the Play Store get a button that opens the
            // store page. result stays true unless the launch throws.
            if (isPackageInstalled(mActivity
                    , "kr.co.uplus.ecredit") == true) {
                Intent isp = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                isp.addCategory(Intent.CATEGORY_BROWSABLE);
                isp.putExtra(Browser.EXTRA_APPLICATION_ID, mActivity.getPackageName());
                try {
                    mActivity.startActivity(isp);
                } catch (android.content.ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                    result = false;
                }

            } else {
                boolean isGoogleStore = CommonUtils.isPackageInstalled(mActivity, Constants.GOOGLE_PLAY_STORE);
                CommonUtils.log("store isGoogleStoreInstalled :" + isGoogleStore);
                if (isGoogleStore) {
                    showAlert(mActivity.getString(R.string.go_google_play), mActivity.getString(R.string.text_com_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent storeNavi = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.uplus.ecredit"));
                            storeNavi.addCategory(Intent.CATEGORY_BROWSABLE);
                            storeNavi.putExtra(Browser.EXTRA_APPLICATION_ID, mActivity.getPackageName());
                            mActivity.startActivity(storeNavi);
                            mActivity.overridePendingTransition(0, 0);
                        }
                    }, mActivity.getString(R.string.text_com_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                } else {
                    showAlert(mActivity.getString(R.string.go_store), mActivity.getString(R.string.text_com_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                }
                result = true;
            }

        } else if (url.startsWith("ispmobile://")) {
            // Same pattern as the branch above, except that the confirm button loads a download
            // page in this WebView rather than opening a store.
            if (isPackageInstalled(mActivity
                    , "kvp.jjy.MispAndroid320") == true) {
                Intent isp = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                isp.addCategory(Intent.CATEGORY_BROWSABLE);
                isp.putExtra(Browser.EXTRA_APPLICATION_ID, mActivity.getPackageName());
                try {
                    mActivity.startActivity(isp);
                } catch (android.content.ActivityNotFoundException anfe) {
                    result = false;
                }
            } else {
                boolean isGoogleStore = CommonUtils.isPackageInstalled(mActivity, Constants.GOOGLE_PLAY_STORE);
                CommonUtils.log("store isGoogleStoreInstalled :" + isGoogleStore);
                if (isGoogleStore) {
                    showAlert(mActivity.getString(R.string.go_google_play), mActivity.getString(R.string.text_com_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            view.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
                        }
                    }, mActivity.getString(R.string.text_com_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                } else {
                    showAlert(mActivity.getString(R.string.go_store), mActivity.getString(R.string.text_com_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                }
                result = true;
            }

        } else if (url.startsWith("paypin://")) {

            // When the app is missing, its store page opens at once without a prompt.
            if (isPackageInstalled(mActivity, "com.skp.android.paypin") == true) {
                Intent isp = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                isp.addCategory(Intent.CATEGORY_BROWSABLE);
                isp.putExtra(Browser.EXTRA_APPLICATION_ID, mActivity.getPackageName());
                try {
                    mActivity.startActivity(isp);
                } catch (android.content.ActivityNotFoundException anfe) {
                    result = false;
                    anfe.printStackTrace();
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin&feature=search_result" +
                        "#?t=W251bGwsMSwxLDEsImNvbS5za3AuYW5kcm9pZC5wYXlwaW4iXQ.."));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, mActivity.getPackageName());
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(0, 0);
                result = true;
            }
        } else if (url.startsWith("lguthepay://")) {
            // As for paypin: an installed app gets the URL, a missing one has its store page
            // opened directly.
            if (isPackageInstalled(mActivity, "com.lguplus.paynow") == true) {
                Intent isp = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                isp.addCategory(Intent.CATEGORY_BROWSABLE);
                isp.putExtra(Browser.EXTRA_APPLICATION_ID, mActivity.getPackageName());
                try {
                    mActivity.startActivity(isp);
                } catch (android.content.ActivityNotFoundException anfe) {
                    result = false;
                    anfe.printStackTrace();
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lguplus.paynow"));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, mActivity.getPackageName());
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(0, 0);
                result = true;
            }
        } else if (url.startsWith("eximupay://")) {//unionpay
            // The transaction number comes from the upAppTxtNo query parameter and is handed to
            // the UnionPay SDK together with a fixed mode string.
            String tn = uri.getQueryParameter("upAppTxtNo");
            String mode = "00";

            boolean isUnionPayInstalled = UPPayAssistEx.checkInstalled(mActivity);

            if (isUnionPayInstalled) {
                try {
                    int retCode = UPPayAssistEx.startPay(mActivity, null, null, tn, mode);

                    // Return codes 2 and -1 are only logged; result was already true, so the URL
                    // is consumed either way, and only an exception makes it false.
                    if (retCode == 2 || retCode == -1) { // 银联商玩APP未安装或未更新,需要重新安装
                        CommonUtils.log(" 앱 업데이트가 필요하거나 설치가 되어있지 않습니다. ");
                    } else {
                        CommonUtils.log(" 앱 플러그인 상태 정상 ");
                        result = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
            } else {
                try {
                    // Without the UnionPay app, the store link is tried first, and the Play web
                    // page is the fallback when no store app resolves.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.unionpay"));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, mActivity.getPackageName());
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(0, 0);
                } catch (android.content.ActivityNotFoundException anfe) {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.unionpay")));
                }
                result = true;
            }


        } else {
            // Any other scheme goes to callApp, which parses it as an intent URI.
            result = callApp(url);
        }

        return result;
    }

    /**
     * Turns null or empty into "" and returns other strings unchanged.
     */
    private String getString(String string) {
        return TextUtils.isEmpty(string) == true ? "" : string;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    /**
     * With WeChat installed, registers an API instance and sends an auth request with scope
     * snsapi_userinfo; otherwise the store prompt is shown unless one is already open.
     */
    private void doWeChatLogin() {

        boolean isInstalled = CommonUtils.isPackageInstalled(mActivity, Constants.WECHAT_PACKAGE_NAME);
        CommonUtils.log("WeChat App Installed :" + isInstalled);

        if (isInstalled) {
            IWXAPI wxApi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID", true);
            boolean isRegister = wxApi.registerApp("YOUR_WECHAT_APP_ID");
            CommonUtils.log("[doWeChatLogin] isRegister : " + isRegister);

            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "none";
            wxApi.sendReq(req);
        } else {
            //if has show wechat Info pass ... return not api call
            CommonUtils.log("WeChat not installed ===> isShowWeChatInfo=" + isShowWeChatInfo);
            if (!isShowWeChatInfo) {
                moveWeChatStore();
            }
        }


    }

    /**
     * isShowWeChatInfo is set before the dialog shows and cleared by either button, so repeated
     * sign-in URLs show at most one prompt at a time. The confirm button picks a store URL by
     * whether the Play Store is installed, and a failed start is only printed.
     */
    private void moveWeChatStore() {
        isShowWeChatInfo = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(mActivity.getString(R.string.wechat_install));
        builder.setMessage(mActivity.getString(R.string.app_install));
        builder.setCancelable(false);
        builder.setPositiveButton(mActivity.getString(R.string.text_com_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isShowWeChatInfo = false;
                Intent move = new Intent(Intent.ACTION_VIEW);
                boolean isGoogleStore = CommonUtils.isPackageInstalled(mActivity, Constants.GOOGLE_PLAY_STORE);
                if (isGoogleStore) {
                    move.setData(Uri.parse("market://details?id=" + Constants.WECHAT_PACKAGE_NAME));
                } else {
                    move.setData(Uri.parse("http://m.app.so.com/detail/index?pname=" + Constants.WECHAT_PACKAGE_NAME + "&id=5427"));
                }

                try {
                    mActivity.startActivity(move);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton(mActivity.getString(R.string.text_com_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                isShowWeChatInfo = false;
            }
        });
        builder.show();
    }

    /**
     * Each step that fails reports a code through onSetResult and stops: PARAMETER_DECODING, JSON
     * when the body is invalid or lacks app_id, partner_id, app_key or res_msg, EMPTY when any of
     * them is empty, and JSON Code:<name> when res_msg does not parse.
     */
    private void executeWeChatPay(String url) {
        String payUrl = "";
        //wechatPayApp
        if (url != null && url.length() > 0) {
            try {
                payUrl = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                onSetResult(false, "PARAMETER_DECODING");
                return;
            }

            try {
                String wechatReqJson = payUrl.replace("ssgdfmcn://wechatPay?wechatReqJsonObj=", "");
                mJsonParam = new JSONObject(wechatReqJson);

                APP_ID = mJsonParam.getString("app_id");
                PARTNER_ID = mJsonParam.getString("partner_id");
                APP_KEY = mJsonParam.getString("app_key");
                RES_MSG = mJsonParam.getString("res_msg");
            } catch (JSONException e) {
                e.printStackTrace();
                onSetResult(false, "JSON");
                return;
            }

            if (TextUtils.isEmpty(APP_ID) == true || TextUtils.isEmpty(PARTNER_ID) == true ||
                    TextUtils.isEmpty(APP_KEY) == true || TextUtils.isEmpty(RES_MSG) == true) {
                onSetResult(false, "EMPTY");
                return;
            }
            // Set only after validation, so the receiver accepts a result only for a request that
            // got this far; it stays true while the install prompt is open.
            isRequestPay = true;

            api = WXAPIFactory.createWXAPI(mActivity, APP_ID);

            // A missing WeChat app shows the install prompt and leaves the request pending instead
            // of reporting a failure.
            if (!isAppInstalled()) {
                showRequestInstall();
                return;
            }

            GetPrepayIdResult result = new GetPrepayIdResult();
            // res_msg is itself a JSON string holding the prepay fields.
            result.parseFrom(RES_MSG, true);
            if (result.localRetCode != LocalRetCode.ERR_OK) {
                onSetResult(false, "JSON Code:" + result.localRetCode);
                return;
            }

            sendPayReq(result);

        } else {
            onSetResult(false, "PARAMETER_EMPTY");
        }
    }

    /**
     * isShowPopup is set only after show, so a second call while the dialog is visible returns at
     * once. Confirm opens the WeChat download page and leaves the pay request pending; cancel
     * reports INS_CANCEL to the page and clears the flags.
     */
    private void showRequestInstall() {
        if (isShowPopup) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.app_name);
        builder.setMessage("未设置微信应用。要设置吗？");
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isShowPopup = false;
                isReqInstall = true;
                Intent move = new Intent(Intent.ACTION_VIEW);
                move.setData(Uri.parse("http://weixin.qq.com/cgi-bin/readtemplate?uin=&stype=&fr=&lang=zh_CN&check=false&t=w_down"));
                mActivity.startActivity(move);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // isShowPopup is true for as long as this dialog is visible, so a cancel from the
                // dialog is reported.
                if (isShowPopup) {
                    onSetResult(false, "INS_CANCEL");
                }
                isShowPopup = false;
                isRequestPay = false;
            }
        });
        // Back presses and outside touches do not close the dialog, so the cancel listener runs
        // only for a cancel made in code.
        builder.setCancelable(false);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isShowPopup) {
                    onSetResult(false, "INS_CANCEL");
                }
                isShowPopup = false;
                isRequestPay = false;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        isShowPopup = true;
    }

    /**
     * Maps a URL to a tab index for the listener: the main URL with "mypage" gives 4, a non-main
     * URL with the cart path gives 3, and anything else, including empty, gives 0. The main check
     * comes first, so a main URL that also holds the cart path gives 0 unless it contains
     * "mypage".
     */
    private void setMenuIndex(String url) {

        CommonUtils.log("<script> setMenuIndex url: " + url);
        int menuIndex = 0;
        if (!TextUtils.isEmpty(url)) {
            if (url.contains(Constants.URL.URL_MAIN)) {
                if (url.contains("mypage"))
                    menuIndex = 4;
            } else {
                if (url.contains(Constants.URL.GO_CART)) {
                    menuIndex = 3;
                }
            }
        }
        try {
            if (mListener != null) {
                mListener.selectMenu(menuIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds the prepay fields read from res_msg; localRetCode stays ERR_OTHER until parseFrom
     * runs.
     */
    private static class GetPrepayIdResult {
        public int errCode;
        public String errMsg;
        public String timeStamp;
        public String nonceStr;
        public String packageValue;
        public String prepayId;
        public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;

        /**
         * Reads the keys in a fixed order and stops at the first missing one (or a non-numeric
         * errcode) with its own code, so ERR_OK means all six were present. Key case matters:
         * prepayid, errcode and errmsg are lower case while timeStamp, nonceStr and packageValue
         * are camel case. For
         * {"prepayid":"p","errcode":0,"errmsg":"","timeStamp":"1","nonceStr":"n"} the result is
         * ERR_JSON_PACKAGE.
         */
        public void parseFrom(String content, boolean isAddSign) {
            if (content == null || content.length() <= 0) {
                localRetCode = LocalRetCode.ERR_JSON;
                return;
            }

            JSONObject json = null;
            try {
                json = new JSONObject(content);
            } catch (Exception e) {
                localRetCode = LocalRetCode.ERR_JSON_OBJECT;
                return;
            }

            try {
                prepayId = json.getString("prepayid");
            } catch (Exception e) {
                localRetCode = LocalRetCode.ERR_JSON_PREPAYID;
                return;
            }

            try {
                errCode = json.getInt("errcode");
            } catch (Exception e) {
                localRetCode = LocalRetCode.ERR_JSON_ERRCODE;
                return;
            }

            try {
                errMsg = json.getString("errmsg");
            } catch (Exception e) {
                localRetCode = LocalRetCode.ERR_JSON_ERRMSG;
                return;
            }

            try {
                timeStamp = json.getString("timeStamp");
            } catch (Exception e) {
                localRetCode = LocalRetCode.ERR_JSON_TIMESTAMP;
                return;
            }

            try {
                nonceStr = json.getString("nonceStr");
            } catch (Exception e) {
                localRetCode = LocalRetCode.ERR_JSON_NONCESTE;
                return;
            }

            try {
                packageValue = json.getString("packageValue");
            } catch (Exception e) {
                localRetCode = LocalRetCode.ERR_JSON_PACKAGE;
                return;
            }

            localRetCode = LocalRetCode.ERR_OK;
        }
    }


    /**
     * Every URL must parse as an intent URI, or false is returned. URLs starting with "intent" are
     * resolved: with no matching activity the store search for the intent's package opens, and
     * with one the intent is launched; other URLs are simply viewed with ACTION_VIEW.
     */
    public boolean callApp(String url) {
        boolean result = true;
        Intent intent = null;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException ex) {
            CommonUtils.log("Bad URI " + url + ":" + ex.getMessage());
            return false;
        }

        CommonUtils.log("[callApp] url=" + url);
        try {
            if (url.startsWith("intent")) {
                if (mActivity.getPackageManager().resolveActivity(intent, 0) == null) {
                    CommonUtils.log("[callApp] #100");
                    String packagename = intent.getPackage();
                    // An intent URI without a package opens nothing and still returns true.
                    if (packagename != null) {
                        Uri uri2 = Uri.parse("market://search?q=pname:" + packagename);
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
                        mActivity.startActivity(intent2);
                        result = true;
                    }
                } else {
                    CommonUtils.log("[callApp] #200");
                    // Clearing component and selector leaves resolution to action, data and
                    // categories, so a class named inside the URL is not started directly;
                    // BROWSABLE limits targets to activities that accept links.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        // Request code -1 asks for no result; a false return leaves result true.
                        if (mActivity.startActivityIfNeeded(intent, -1)) {
                            result = true;
                        }
                    } catch (ActivityNotFoundException ex) {
                        result = false;
                    }
                }
                return result;
            } else {

                CommonUtils.log("[callApp] #300");
                Uri uriT = Uri.parse(url);
                Intent intentT = new Intent(Intent.ACTION_VIEW, uriT);
                mActivity.startActivity(intentT);
                result = true;
                return result;
            }
        } catch (ActivityNotFoundException e) {
            // Reached when the store search or the plain view has no handler.
            CommonUtils.log("[callApp] #400");
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Shows a two-button dialog that back presses and outside touches cannot close; the caller's
     * listeners decide what each button does.
     */
    public void showAlert(String message, String positiveText, DialogInterface.OnClickListener l, String negaText, DialogInterface.OnClickListener n) {

        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mActivity);
        alert_confirm.setMessage(message);
        alert_confirm.setPositiveButton(positiveText, l);
        alert_confirm.setNegativeButton(negaText, n);
        alert_confirm.setCancelable(false);
        alert_confirm.show();
    }

    public void showAlert(String message, String positiveText, DialogInterface.OnClickListener l) {

        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mActivity);
        alert_confirm.setMessage(message);
        alert_confirm.setPositiveButton(positiveText, l);
        alert_confirm.setCancelable(false);
        alert_confirm.show();
    }

    /**
     * Takes the text after the last "redirectUrl=" (12 characters, hence the +12) and URL-decodes
     * it; with nonUserType present the value ends at the last '&', e.g.
     * ...?redirectUrl=%2Fcart&nonUserType=Y gives /cart. If that '&' comes before redirectUrl= the
     * substring throws, the error is printed and the empty result falls back to
     * Constants.URL.URL_MAIN, as does a URL with no redirectUrl=.
     */
    public static String redirectUrlFromUrl(String url) {
        String redirectUrl = "";
        if (url.contains("redirectUrl=")) {
            try {
                if (url.contains("nonUserType")) {
                    redirectUrl = url.substring(url.lastIndexOf("redirectUrl=") + 12, url.lastIndexOf("&"));
                } else {
                    redirectUrl = url.substring(url.lastIndexOf("redirectUrl=") + 12, url.length());
                }
            } catch (IndexOutOfBoundsException ie) {
                ie.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                redirectUrl = URLDecoder.decode(redirectUrl, "UTF-8");
            } catch (UnsupportedEncodingException ue) {
                ue.printStackTrace();
            }
        }
        if (StringUtils.isEmpty(redirectUrl))
            redirectUrl = Constants.URL.URL_MAIN;
        return redirectUrl;
    }

}
