/*
 * Tests each call the web page can make on the JavascriptBridge of a launched MainActivity, and
 * checks what follows: intents started, preferences written, dialogs shown, scripts loaded into
 * the WebView and requests reaching the local push server. Before every test, start() brings up
 * the push server, creates the cookie sync singleton, launches the activity through
 * launchConsented and takes its bridge, so each test begins from a fresh activity. The helpers
 * read saved preferences, pop started intents and filter the push server's recorded requests by
 * API name. Work the bridge hands off is drained with idle(0) or polled for with waitFor before
 * anything is asserted.
 */
package mcn.ssgdfm.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import mcn.ssgdfm.com.utils.PreferencesControl;
import mcn.ssgdfm.com.web.JavascriptBridge;

/** What the page asks of the app through the "ssgdfm" bridge. */
public class BridgeTest extends AppHost {
    private MainActivity activity;
    private JavascriptBridge bridge;

    @Before
    public void start() throws Exception {
        // The push server runs before the activity exists, so the loginPms and setConfig requests
        // asserted below have a server to land on.
        startPushServer();
        // a real WebView lets CookieSyncManager.getInstance() be called; Robolectric's wants createInstance
        CookieSyncManager.createInstance(app());
        // JUnit runs this method before every test, so activity and bridge are rebuilt each time
        // and no test sees another's dialogs or started intents.
        activity = launchConsented();
        bridge = bridge(activity);
    }

    private static String pref(String key) {
        return PreferencesControl.getStringValue(app(), key);
    }

    /**
     * Defaults to false, so a flag that was never written reads the same as one saved as false;
     * the assertFalse checks below cannot tell those two apart.
     */
    private static boolean flag(String key) {
        return PreferencesControl.getBooleanValue(app(), key, false);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls walk the started
     * intents in order and return null once none are left.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Keeps only the requests whose "api" field equals api, in the order the server recorded them,
     * so get(0) is the first request of that kind.
     */
    private List<Map<String, String>> sent(String api) {
        return server.requests().stream().filter(r -> api.equals(r.get("api"))).collect(Collectors.toList());
    }

    @Test
    public void openAndOpenWebBrowserViewTheUrl() {
        // Only the data URI is checked here; the ACTION_VIEW action is asserted for openWebBrowser
        // alone.
        bridge.open("https://partner.example/a");
        assertEquals(Uri.parse("https://partner.example/a"), nextStarted().getData());
        bridge.openWebBrowser("https://partner.example/b");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://partner.example/b"), view.getData());
    }

    @Test
    public void openAppLaunchesAnInstalledAppElseOpensTheMarketUrl() {
        String market = "market://details?id=com.partner.app";
        // com.partner.app is not installed yet, so both this call and the one with an empty
        // package name fall back to starting the market URL.
        bridge.openApp("com.partner.app", "partner://home", market);
        assertEquals(Uri.parse(market), nextStarted().getData());
        bridge.openApp("", "partner://home", market);
        assertEquals(Uri.parse(market), nextStarted().getData());

        // Installing the package with an activity that has a MAIN/LAUNCHER filter makes it
        // launchable; only then does openApp start that component, with FLAG_ACTIVITY_NEW_TASK,
        // instead of the market.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.partner.app";
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName("com.partner.app", "com.partner.app.Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
        bridge.openApp("com.partner.app", "partner://home", market);
        Intent launch = nextStarted();
        assertEquals(main, launch.getComponent());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void menuEffectSelectsExtendedItemsSixToNineAndDockButtonsOtherwise() {
        // Worked case: "7" leaves child 2 of extend_layout on the _03_on drawable while child 0
        // stays on _05_off; views are read only after idle(0) has run the queued work.
        bridge.appControlBotMenuEffect("7");
        idle(0);
        ViewGroup menu = activity.findViewById(R.id.extend_layout);
        assertEquals(R.drawable.dock_2dep_type1_cn_03_on, shadowOf(menu.getChildAt(2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.dock_2dep_type1_cn_05_off, shadowOf(menu.getChildAt(0).getBackground()).getCreatedFromResId());

        // "3" selects the cart dock button and turns child 2 of the extended menu back to its
        // _03_off drawable, so a dock value clears the earlier extended highlight.
        bridge.appControlBotMenuEffect("3");
        idle(0);
        assertTrue(activity.findViewById(R.id.btn_cart).isSelected());
        menu = activity.findViewById(R.id.extend_layout);
        assertEquals(R.drawable.dock_2dep_type1_cn_03_off, shadowOf(menu.getChildAt(2).getBackground()).getCreatedFromResId());
    }

    @Test
    public void popKeypadFocusesTheSearchTermOrHidesTheKeyboardAndLayerFlagIsSaved() {
        // With "true" the flag is saved as the string "true" and a script that focuses the
        // searchTerm field is loaded into the WebView.
        bridge.popKeypad("true");
        assertEquals("true", pref(Constants.Key.MANAGE_KEYBOARD_SHOW));
        assertTrue(web(activity).getLastLoadedUrl().contains("document.getElementById('searchTerm').focus()"));

        // The keyboard is shown on a focused view first; otherwise the later assertFalse would
        // pass even if popKeypad("false") did nothing.
        InputMethodManager ime = (InputMethodManager) app().getSystemService(Context.INPUT_METHOD_SERVICE);
        android.view.View focused = activity.findViewById(R.id.btn_home);
        shadowOf(activity).setCurrentFocus(focused);
        ime.showSoftInput(focused, 0);
        assertTrue(shadowOf(ime).isSoftInputVisible());
        bridge.popKeypad("false");
        assertFalse(shadowOf(ime).isSoftInputVisible());

        bridge.isLayerPopUp(true);
        assertTrue(flag(Constants.Key.IS_SHOW_LAYER));
    }

    @Test
    public void newerAppVersionShowsTheUpdateDialogOlderNone() throws Exception {
        // 0.9.0 is below the 1.0.0 the app reports in its user agent, so no dialog appears, yet
        // the version name is still saved.
        bridge.getAppVersion("0.9.0", "1", "0");
        idle(0);
        assertEquals("0.9.0", pref(Constants.Key.APP_VER_NAME));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the page's calls arrive on the bridge's own thread
        Thread page = new Thread(() -> bridge.getAppVersion("1.0.1", "2", "0"));
        page.start();
        // join makes sure the call on the other thread has finished before idle(0) runs what it
        // queued for the main looper.
        page.join();
        idle(0);
        AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.google_store_update), shadowOf(update).getMessage().toString());
        // Declining an update that is not forced leaves the activity running; the next test shows
        // the forced case.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forcedUpdateCancelClosesTheApp() {
        // The third argument "1" is saved as IS_FORCE_UPDATE, and with it the negative button
        // finishes the activity.
        bridge.getAppVersion("1.1.0", "1", "1");
        idle(0);
        assertEquals("1", pref(Constants.Key.IS_FORCE_UPDATE));
        AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void advertisingInfoCallsBackWithTheIdWhichIsEmptyWithoutPlayServices() {
        // With no Play Services in the test runtime the advertising id is empty, so the named
        // callback is invoked with ''.
        bridge.getAdvertisingInfo("adCallback");
        assertEquals("javascript:adCallback('')", web(activity).getLastLoadedUrl());
    }

    @Test
    public void loginResultWithThreeArgumentsSavesUserAndRegistersItWithThePushServer() {
        // In the three-argument form the third value is saved as AUTO_LOGIN; the image URL is not
        // checked. The push registration is polled for up to 10 seconds because it reaches the
        // server asynchronously.
        bridge.sendLoginResult("shopper01", "https://img.example/ta.png", "Y");
        assertEquals("shopper01", pref(Constants.Key.USER_ID));
        assertEquals("Y", pref(Constants.Key.AUTO_LOGIN));
        waitFor("loginPms", () -> !sent("loginPms").isEmpty(), 10000);
        assertEquals("shopper01", sent("loginPms").get(0).get("custId"));
    }

    @Test
    public void loginResultWithTokenSavesItAndOffersFingerprintWhenAskedFirst() {
        // The four-argument form saves the third value ("N") as AUTO_LOGIN and the fourth as the
        // token. Because IS_FIRST_ADD_FI_AUTH is set, a fingerprint offer is shown.
        PreferencesControl.saveBooleanValue(app(), Constants.Key.IS_FIRST_ADD_FI_AUTH, true);
        bridge.sendLoginResult("shopper02", "Y", "N", "tok-9");
        assertEquals("shopper02", pref(Constants.Key.USER_ID));
        assertEquals("N", pref(Constants.Key.AUTO_LOGIN));
        assertEquals("tok-9", pref(Constants.Key.USER_TOKEN));

        androidx.appcompat.app.AlertDialog offer = (androidx.appcompat.app.AlertDialog) dialog();
        // Accepting the offer sets AUTH_TYPE to "FI", turns fingerprint login on and clears the
        // first-time flag so the offer is not repeated.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("FI", pref(Constants.Key.AUTH_TYPE));
        assertTrue(flag(Constants.Key.IS_FINGERPRINT_AUTH));
        assertFalse(flag(Constants.Key.IS_FIRST_ADD_FI_AUTH));
        waitFor("loginPms", () -> !sent("loginPms").isEmpty(), 10000);
        assertEquals("shopper02", sent("loginPms").get(0).get("custId"));
    }

    @Test
    public void loginResultWithoutAuthTypeClearsBiometricFlags() {
        // IS_FIRST_ADD_FI_AUTH is not set here, so no offer is made, and the fingerprint flag that
        // was on beforehand ends false.
        PreferencesControl.saveBooleanValue(app(), Constants.Key.IS_FINGERPRINT_AUTH, true);
        bridge.sendLoginResult("shopper03", "Y", "Y", "tok");
        assertFalse(flag(Constants.Key.IS_FINGERPRINT_AUTH));
        assertFalse(flag(Constants.Key.IS_FIRST_ADD_FI_AUTH));
    }

    @Test
    public void directLoginSavesUserAndTypeAndResetsFingerprintLogin() {
        // directLoginResult saves the id and the login type and turns fingerprint login off even
        // though it was on before the call.
        PreferencesControl.saveBooleanValue(app(), Constants.Key.IS_FINGERPRINT_AUTH, true);
        bridge.directLoginResult("shopper04", "SNS");
        assertEquals("shopper04", pref(Constants.Key.USER_ID));
        assertEquals("SNS", pref(Constants.Key.DIRECT_LOGIN_RESULT));
        assertFalse(flag(Constants.Key.IS_FINGERPRINT_AUTH));

        // After a direct login the page receives '' here, whereas pushAndBioFlagsReachThePage
        // shows 'false' on a fresh launch.
        bridge.setBioLoginFlag();
        assertEquals("javascript:setBioLoginFlag('')", web(activity).getLastLoadedUrl());
    }

    @Test
    public void logoutClearsCookiesAndCookieSyncRuns() {
        // A cookie is set first so the check proves logout removed it; the assertion accepts
        // either null or an empty string for "no cookies".
        CookieManager.getInstance().setCookie(Constants.URL.URL_MAIN, "session=abc");
        bridge.callCookieSync();
        bridge.logout();
        String left = CookieManager.getInstance().getCookie(Constants.URL.URL_MAIN);
        assertTrue(left == null || left.isEmpty());
    }

    @Test
    public void saveUserInfoSendsSetConfigOnlyWhenPushConsentChanged() {
        // The first call saves the push agreement but sends no setConfig. Once setPush("N") has
        // stored a different receive value, the same call sends setConfig with msgFlag "Y".
        bridge.saveUserInfo("true", "false");
        assertEquals("true", pref(Constants.Key.SETTING_PUSH_AGREE));
        idle(0);
        assertTrue(sent("setConfig").isEmpty());

        bridge.setPush("N");
        assertEquals("N", pref(Constants.Key.PUSH_RECEIVE));
        bridge.saveUserInfo("true", "false");
        waitFor("setConfig", () -> !sent("setConfig").isEmpty(), 10000);
        assertEquals("Y", sent("setConfig").get(0).get("msgFlag"));
    }

    @Test
    public void pushAndBioFlagsReachThePage() {
        // On a fresh launch the page is told push is on ('true') and biometric login is off
        // ('false').
        bridge.setAppPushFlag();
        assertEquals("javascript:setAppPushFlag('true')", web(activity).getLastLoadedUrl());
        bridge.setBioLoginFlag();
        assertEquals("javascript:setBioLoginFlag('false')", web(activity).getLastLoadedUrl());
    }

    @Test
    public void trackerCallsReachTheTrackerAndHtmlAndUserInfoAreTaken() {
        // Each tracker call shows up as a log line under the CyviRoCore tag. Worked cases: the
        // product id and name become setProduct[P9, Tote], while the category arguments are not
        // part of that line. setTracker("k","v") becomes setContents[^k^v], and
        // setTrackerMemberJoin becomes setGoal[g1, 1.0]. getUserInfo and getHtml only have to run
        // without throwing.
        bridge.setTrackerProductDetail("C1", "Bags", "P9", "Tote");
        bridge.setTrackerOrderCompleteAmount(new double[]{12.5});
        bridge.setTracker("k", "v");
        bridge.setTrackerMemberJoin();
        bridge.getUserInfo("cb");
        bridge.getHtml("<html></html>");
        List<String> calls = ShadowLog.getLogsForTag("CyviRoCore").stream().map(l -> l.msg).collect(Collectors.toList());
        // The full list of logged calls is the failure message, so a mismatch shows what was
        // actually logged.
        assertTrue(calls.toString(), calls.contains("setProduct[P9, Tote]"));
        assertTrue(calls.contains("setOrderAmountArray[[12.5]]"));
        assertTrue(calls.contains("setContents[^k^v]"));
        assertTrue(calls.contains("setGoal[g1, 1.0]"));
    }
}
