/*
 * Drives the WebViewClient of a launched MainActivity directly: open() feeds URLs to
 * shouldOverrideUrlLoading, and other tests call onPageFinished and onReceivedSslError. Target
 * apps are installed or left out through the shadow package manager, and the tests check the
 * intents started, alert dialogs, preferences and scripts loaded. For WeChat, FakeWeChat captures
 * outgoing requests, fromWeChat builds intents shaped like WeChat's answers, and a local
 * WeChatSignInServer answers the sign-in requests. Under the WebViewClient contract, true from
 * open means the app took the URL itself, while false leaves it for the WebView to load.
 */
package mcn.ssgdfm.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.Browser;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import mcn.ssgdfm.com.utils.PreferencesControl;
import mcn.ssgdfm.com.wxapi.WXEntryActivity;
import mcn.ssgdfm.com.wxapi.WXPayEntryActivity;
import wechatsignin.WeChatSignInServer;

/** How the WebView client handles links, login pages, SSL errors, WeChat and UnionPay. */
public class LinksTest extends AppHost {
    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;
    private WeChatSignInServer signInServer;

    @Before
    public void start() {
        // FakeWeChat.sent is static, so it is emptied before each test so that requests from
        // earlier tests are not counted.
        FakeWeChat.sent.clear();
        activity = launchConsented();
        webView = webView(activity);
        client = web(activity).getWebViewClient();
    }

    private boolean open(String url) {
        return client.shouldOverrideUrlLoading(webView, url);
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * With launchable true the package gets an activity with a MAIN/LAUNCHER filter and so has a
     * launch intent; with false it is installed but cannot be launched.
     */
    private static void install(String pkg, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
        }
    }

    /**
     * Reads the message of the most recent alert dialog; it fails with a NullPointerException if
     * no alert has been shown.
     */
    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void phoneStoreAndOtherSchemesOpenOutsideWhileWebLinksStay() {
        // Worked cases: tel, market and an unknown custom scheme each return true and start an
        // intent carrying the same URI, while the cart web link returns false and starts nothing.
        assertTrue(open("tel:0212345678"));
        assertEquals(Uri.parse("tel:0212345678"), nextStarted().getData());
        assertTrue(open("market://details?id=com.partner.app"));
        assertEquals(Uri.parse("market://details?id=com.partner.app"), nextStarted().getData());
        assertTrue(open("partnerapp://open?item=3"));
        assertEquals(Uri.parse("partnerapp://open?item=3"), nextStarted().getData());
        assertFalse(open(Constants.URL.GO_CART));
        assertNull(nextStarted());
    }

    @Test
    public void logoutUrlClearsAutoLoginAndUserAndClearUrlsMarkPushAsC() {
        PreferencesControl.saveStringValue(app(), Constants.Key.AUTO_LOGIN, "Y");
        PreferencesControl.saveStringValue(app(), Constants.Key.USER_ID, "shopper01");
        // The logout path still returns false, so the page loads, but AUTO_LOGIN becomes "N" and
        // the saved user id becomes empty.
        assertFalse(open("https://www.dutyfree.example/shop/login/logout"));
        assertEquals("N", PreferencesControl.getStringValue(app(), Constants.Key.AUTO_LOGIN));
        assertEquals("", PreferencesControl.getStringValue(app(), Constants.Key.USER_ID));

        // A push/clear path marks PUSH_RECEIVE as "C".
        open("https://www.dutyfree.example/shop/push/clear");
        assertEquals("C", PreferencesControl.getStringValue(app(), Constants.Key.PUSH_RECEIVE));
    }

    @Test
    public void ispOpensTheInstalledAppElsePromptsForTheStore() {
        // With neither the ISP app nor the Play Store installed, only a go-to-store alert appears.
        assertTrue(open("ispmobile://pay?tid=1"));
        assertEquals(app().getString(R.string.go_store), alertMessage());

        // Once the Play Store is installed and launchable, the prompt changes, and accepting it
        // loads the ISP download page inside the WebView.
        install(Constants.GOOGLE_PLAY_STORE, true);
        open("ispmobile://pay?tid=2");
        assertEquals(app().getString(R.string.go_google_play), alertMessage());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp", web(activity).getLastLoadedUrl());

        // Once the ISP package is installed, even though it cannot be launched, the URI itself is
        // started as browsable and tagged with this app's id.
        install("kvp.jjy.MispAndroid320", false);
        assertTrue(open("ispmobile://pay?tid=3"));
        Intent isp = nextStarted();
        assertEquals(Uri.parse("ispmobile://pay?tid=3"), isp.getData());
        assertTrue(isp.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(app().getPackageName(), isp.getStringExtra(Browser.EXTRA_APPLICATION_ID));
    }

    @Test
    public void paypinAndLguWithoutTheirAppOpenTheStoreAndSmartxpayPrompts() {
        assertTrue(open("paypin://pay?x=1"));
        // Only the start of the URL is compared, so the paypin market link may carry extra
        // parameters, while the lguthepay one must match exactly.
        assertTrue(nextStarted().getDataString().startsWith("market://details?id=com.skp.android.paypin"));
        assertTrue(open("lguthepay://pay?x=1"));
        assertEquals("market://details?id=com.lguplus.paynow", nextStarted().getDataString());
        assertTrue(open("smartxpay-transfer://pay?x=1"));
        assertEquals(app().getString(R.string.go_store), alertMessage());

        // After the uplus package is installed, the smartxpay URI is started directly instead of
        // prompting.
        install("kr.co.uplus.ecredit", false);
        open("smartxpay-transfer://pay?x=2");
        assertEquals(Uri.parse("smartxpay-transfer://pay?x=2"), nextStarted().getData());
    }

    @Test
    public void apkLinkOverPlainHttpIsNotFetched() throws Exception {
        // A loopback socket on a free port with a 1.5-second accept timeout stands in for the file
        // host. open must return false, and the accept timing out is the passing path.
        try (ServerSocket files = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            files.setSoTimeout(1500);
            assertFalse(open("http://127.0.0.1:" + files.getLocalPort() + "/v3mobile.apk"));
            try (Socket fetch = files.accept()) {
                // fail throws AssertionError, which the SocketTimeoutException catch below does
                // not swallow, so an actual fetch fails the test.
                fail("the apk was fetched over plain http");
            } catch (SocketTimeoutException expected) {
                // nothing asked for it
            }
        }
    }

    /** Keeps what startActivityIfNeeded is given: Robolectric's activity shadow does not record it. */
    @Implements(Activity.class)
    public static class IfNeededActivity extends ShadowActivity {
        /**
         * Static so the test can read the intent after the client has called into the shadow; it
         * holds the last intent given.
         */
        static Intent started;

        @Implementation
        protected boolean startActivityIfNeeded(Intent intent, int requestCode) {
            started = intent;
            return true;
        }
    }

    @Test
    @Config(shadows = IfNeededActivity.class)
    public void intentLinkOpensItsAppWithoutThePagesSelector() {
        // Two activities share the VIEW filter for the partner scheme, and the link's SEL part
        // names the Hidden one as its selector component.
        install("com.partner.scan", false);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("partner");
        for (String name : new String[]{"com.partner.scan.Scan", "com.partner.scan.Hidden"}) {
            ComponentName activity = new ComponentName("com.partner.scan", name);
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, links);
        }
        assertTrue(open("intent://scan/#Intent;scheme=partner;action=android.intent.action.VIEW;SEL;component=com.partner.scan/.Hidden;end"));
        Intent started = IfNeededActivity.started;
        assertEquals(Uri.parse("partner://scan/"), started.getData());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(started.getSelector());
    }

    @Test
    public void intentLinkWithoutItsAppSearchesTheMarketForThePackage() {
        // With no app installed, the package named in the intent link becomes a market search of
        // the form q=pname:<package>.
        assertTrue(open("intent://scan/#Intent;scheme=partner;package=com.partner.scan;end"));
        assertEquals("market://search?q=pname:com.partner.scan", nextStarted().getDataString());
    }

    @Test
    public void loginPagesGetDeviceCodeTokenAndConsentFilledIn() {
        PreferencesControl.saveStringValue(app(), Constants.Key.PUSH_TOKEN, "dev-token-1");
        for (String path : new String[]{"/shop/login/form", "/shop/login/login", "/shop/login/renewalForm"}) {
            // The loaded list is cleared for each path so the count of 3 belongs to that one page:
            // device code '01', the saved push token, and recvYn 'true', in that order.
            web(activity).loaded.clear();
            client.onPageFinished(webView, "https://www.dutyfree.example" + path);
            List<String> scripts = web(activity).loaded;
            assertEquals(path, 3, scripts.size());
            assertTrue(scripts.get(0).contains("getElementsByName('mblDvcCode')[0].value= '01'"));
            assertTrue(scripts.get(1).contains("getElementsByName('dvcToken')[0].value= 'dev-token-1'"));
            assertTrue(scripts.get(2).contains("getElementsByName('recvYn')[0].value= 'true'"));
        }
        web(activity).loaded.clear();
        // A page that is not a login page gets no scripts at all.
        client.onPageFinished(webView, Constants.URL.GO_CART);
        assertTrue(web(activity).loaded.isEmpty());
    }

    @Test
    public void sslErrorAsksAndSavesTheChoice() {
        List<String> answers = new ArrayList<>();
        // The handler records which answer the client gave; the first error is declined and the
        // second accepted.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), Constants.URL.URL_MAIN);
        client.onReceivedSslError(webView, handler, error);
        assertEquals(app().getString(R.string.notification_error_ssl_cert_invalid), alertMessage());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        // Read with default true, so false here proves that declining wrote the flag; the later
        // read uses default false for the same reason.
        assertFalse(PreferencesControl.getBooleanValue(app(), Constants.Key.IS_SSL_CONFIRM, true));

        client.onReceivedSslError(webView, handler, error);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(PreferencesControl.getBooleanValue(app(), Constants.Key.IS_SSL_CONFIRM, false));
        assertEquals(List.of("cancel", "proceed"), answers);
    }

    @Test
    public void weChatSignInSavesTuAndPromptsToInstallWithoutWeChat() {
        // The tu parameter is saved before anything else. With WeChat absent, an install prompt
        // with its own title and message is shown.
        assertTrue(open(Constants.SCHEME_WECHAT_SIGN_IN + "?tu=TU-1"));
        assertEquals("TU-1", PreferencesControl.getStringValue(app(), Constants.Key.WECHAT_TU));
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.wechat_install), shadowOf(prompt).getTitle().toString());
        assertEquals(app().getString(R.string.app_install), alertMessage());
    }

    /** What WeChat sends an entry activity: the answer with WeChat's token and checksum. */
    private static Intent fromWeChat(Class<?> entry, BaseResp answer) {
        // The answer writes its own fields into the bundle; the token key and the _mmessage extras
        // are then added, with the checksum built from the same content, version and package
        // values.
        Bundle extras = new Bundle();
        answer.toBundle(extras);
        String content = "weixin://sendresult", pkg = "com.tencent.mm";
        int sdk = 0x27000D00;
        return new Intent(app(), entry).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, pkg));
    }

    /** Starts WeChat's sign-in stand-in and points the app at it. */
    private WeChatSignInServer startSignInServer() throws Exception {
        // Port 0 gives a free port, and the WeChat API URL preference is pointed at it so the
        // app's profile requests go to this server.
        signInServer = new WeChatSignInServer(0);
        PreferencesControl.saveStringValue(app(), Constants.Key.WECHAT_API_URL, "http://127.0.0.1:" + signInServer.port());
        return signInServer;
    }

    @After
    public void stopSignInServer() {
        // Only tests that started the server have one to stop.
        if (signInServer != null) {
            signInServer.stop();
        }
    }

    private static SendAuth.Resp signInAnswer(int errCode, String code) {
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = errCode;
        answer.code = code;
        return answer;
    }

    @Test
    @Config(shadows = FakeWeChat.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi.WXAPIFactory")
    public void weChatSignInAsksWeChatAndTheProfileIsPostedWithTu() throws Exception {
        // With WeChat installed and launchable, exactly one SendAuth request with scope
        // snsapi_userinfo is sent and no alert appears.
        install(Constants.WECHAT_PACKAGE_NAME, true);
        open(Constants.SCHEME_WECHAT_SIGN_IN + "?tu=TU-2");
        assertEquals(1, FakeWeChat.sent.size());
        assertEquals("snsapi_userinfo", ((SendAuth.Req) FakeWeChat.sent.get(0)).scope);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // signIn registers a profile and returns the code WeChat would hand back; the entry
        // activity exchanges that code with the server off the main thread, which is why its
        // finishing is polled for.
        String code = startSignInServer().signIn("Kim", "1", "CN");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(WXEntryActivity.class, signInAnswer(BaseResp.ErrCode.ERR_OK, code))).setup().get();
        waitFor("the sign-in requests", entry::isFinishing, 10000);
        Intent toMain = shadowOf(entry).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // The SINGLE_TOP intent is delivered by hand to the existing activity, which posts the
        // form. openid-1 and unionid-1 come from the server, the nickname, sex and country from
        // signIn, and tu from the earlier link.
        activity.onNewIntent(toMain);
        assertEquals(Constants.URL.URL_WECHAT_LOGIN, web(activity).postedUrl);
        assertEquals("loginType=wechat&openid=openid-1&nickname=Kim&sex=1&country=CN&unionid=unionid-1&tu=TU-2", web(activity).postedData);
    }

    @Test
    public void weChatSignInCancelledOrRefusedPostsNothing() throws Exception {
        String code = startSignInServer().signIn("Kim", "1", "CN");
        WXEntryActivity cancelled = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(WXEntryActivity.class, signInAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, code))).setup().get();
        // A cancelled answer finishes the entry activity at once, without contacting the server or
        // starting anything.
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());

        WXEntryActivity unknownCode = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(WXEntryActivity.class, signInAnswer(BaseResp.ErrCode.ERR_OK, "not-issued"))).setup().get();
        waitFor("the refused sign-in", unknownCode::isFinishing, 10000);
        assertNull(shadowOf(unknownCode).getNextStartedActivity());
        assertNull(web(activity).postedUrl);
    }

    private static String payUrl(JSONObject request) throws Exception {
        // The whole request JSON is URL-encoded into the single wechatReqJsonObj query parameter.
        return "ssgdfmcn://wechatPay?wechatReqJsonObj=" + URLEncoder.encode(request.toString(), "UTF-8");
    }

    private static JSONObject payRequest() throws Exception {
        // res_msg carries the prepay data as a JSON string nested inside the outer object, not as
        // an object.
        JSONObject prepay = new JSONObject().put("prepayid", "wx-prepay-1").put("errcode", 0).put("errmsg", "ok")
                .put("timeStamp", "1700000000").put("nonceStr", "n0nce").put("packageValue", "WXPay");
        return new JSONObject().put("app_id", "wxapp").put("partner_id", "p-1").put("app_key", "k-1").put("res_msg", prepay.toString());
    }

    @Test
    public void weChatPayBadOrEmptyRequestsAlertThePage() throws Exception {
        // Unparseable JSON makes the page alert 'JSON', and an empty partner_id makes it alert
        // 'EMPTY'.
        open("ssgdfmcn://wechatPay?wechatReqJsonObj=" + URLEncoder.encode("{not json", "UTF-8"));
        assertEquals("javascript:wechatPayAppAlert('JSON');", web(activity).getLastLoadedUrl());
        open(payUrl(payRequest().put("partner_id", "")));
        assertEquals("javascript:wechatPayAppAlert('EMPTY');", web(activity).getLastLoadedUrl());
    }

    @Test
    @Config(shadows = FakeWeChat.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi.WXAPIFactory")
    public void weChatPaySendsASignedPayRequest() throws Exception {
        assertTrue(open(payUrl(payRequest())));
        PayReq req = (PayReq) FakeWeChat.sent.get(0);
        assertEquals("wxapp", req.appId);
        assertEquals("p-1", req.partnerId);
        assertEquals("wx-prepay-1", req.prepayId);
        // The request's packageValue is fixed to "Sign=WXPay" rather than the prepay's "WXPay".
        assertEquals("Sign=WXPay", req.packageValue);
        // The expected signature covers the parameters sorted by key (appid, appkey, noncestr,
        // package, partnerid, prepayid, timestamp), joined as key=value pairs with &.
        String signed = "appid=wxapp&appkey=k-1&noncestr=n0nce&package=Sign=WXPay&partnerid=p-1&prepayid=wx-prepay-1&timestamp=1700000000";
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(signed.getBytes("UTF-8"))) {
            // Each digest byte becomes two lowercase hex digits, high nibble first; for example
            // the byte 0x3f gives "3f".
            sha1.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        assertEquals(sha1.toString(), req.sign);
    }

    @Test
    public void weChatPayWithoutWeChatPromptsAndTheResultFromWeChatReachesThePage() throws Exception {
        open(payUrl(payRequest()));
        // Without the FakeWeChat shadow the real SDK finds no WeChat, so the app shows this prompt
        // instead of sending the request.
        assertEquals("未设置微信应用。要设置吗？", alertMessage());

        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.errStr = "";
        resp.openId = "o-9";
        resp.transaction = "t-9";
        // An ERR_OK PayResp delivered to the pay entry activity finishes it and reports the result
        // to the page.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, resp)).setup().get();
        idle(0);
        assertTrue(entry.isFinishing());

        String page = web(activity).getLastLoadedUrl();
        assertTrue(page, page.startsWith("javascript:wechatPayAppResponse('"));
        // The script argument is URL-decoded JSON. Besides WeChat's fields it carries the app_id
        // from the earlier pay request, so the app keeps that request until the answer arrives.
        JSONObject result = new JSONObject(URLDecoder.decode(page.substring(page.indexOf("('") + 2, page.lastIndexOf("')")), "UTF-8"));
        assertEquals(0, result.getInt("errCode"));
        assertEquals("o-9", result.getString("openId"));
        assertEquals("t-9", result.getString("transaction"));
        assertEquals("wxapp", result.getString("app_id"));
    }

    @Test
    public void unionPayGoesToThePluginWhenInstalledElseToTheStore() {
        // Without the UnionPay plugin the link opens the plugin's market page.
        assertTrue(open("eximupay://pay?upAppTxtNo=TN-1"));
        assertEquals("market://details?id=com.unionpay", nextStarted().getDataString());

        install(com.unionpay.UPPayAssistEx.PLUGIN_PACKAGE, false);
        assertTrue(open("eximupay://pay?upAppTxtNo=TN-2"));
        // With the plugin installed, the transaction number from upAppTxtNo reaches UPPayAssistEx,
        // as its log shows, and no intent is queued on the activity.
        assertTrue(ShadowLog.getLogsForTag("UPPayAssistEx").get(0).msg.contains("tn=TN-2 mode=00"));
        assertNull(nextStarted());
    }
}
